/*
 * Answers the GitHub calls the generic store cannot answer; every call first passes the per-token
 * rate count, then route or the generic store, and every reply carries the rate headers.
 */
package com.telralix.stubs.scm;

import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Part of the source-control server stand-in: GitHub's REST API under /github and its GraphQL API at
 * /github/graphql. Pull requests and issues share a number sequence per repository; issue and
 * review comments live in repos/o/r/issues/comments and repos/o/r/pulls/comments, where GitHub
 * addresses them by id. A commit is stored as GitHub lists it: {sha, commit: {author: {name, email,
 * date}}, author: {login}}.
 */
final class GitHub
    extends Provider
{
  private static final Pattern REPOSITORY = Pattern.compile("/github/repos/[^/]+/[^/]+");

  private static final Pattern FIRST = Pattern.compile("first: (\\d+)");

  private static final Pattern ALIAS = Pattern.compile("pullRequest(\\d+): pullRequest\\(number: (\\d+)\\)");

  private final ScmServer server;

  GitHub(final Store store, final ScmServer server) {
    super(store);
    this.server = server;
  }

  @Override
  String prefix() {
    return "github";
  }

  @Override
  Reply special(final Req req) {
    // Every call is counted, GET rate_limit included, although GitHub does not count that call
    // against the limit.
    Map<String, String> rateLimit = server.countCall(req);
    if (rateLimit == null) {
      Reply refused = Reply.error(403, "API rate limit exceeded for this token");
      refused.headers.put("X-RateLimit-Remaining", "0");
      return refused;
    }
    Reply reply = route(req);
    if (reply == null) {
      reply = server.generic(this, req);
    }
    reply.headers.putAll(rateLimit);
    return reply;
  }

  private Reply route(final Req req) {
    if (req.is("GET", "user") && req.tokenDocument != null) {
      return Reply.json(200, user(req.tokenDocument));
    }
    if (req.is("GET", "rate_limit")) {
      return Reply.json(200, rateLimits(req));
    }
    if (req.is("POST", "graphql")) {
      return graphQl(req);
    }
    if (req.is("GET", "user/repos")) {
      return Reply.json(200, list(req, store.documents(REPOSITORY)));
    }
    if (req.is("GET", "repos/*/*/pulls/*") && req.segment(4).endsWith(".diff")) {
      ObjectNode pull = store.find(req.pathOf(4) + "/" + req.segment(4).replace(".diff", ""));
      return pull == null ? Reply.error(404, "Not Found") : Reply.text(200, pull.path("diff").asText());
    }
    if (req.is("GET", "repos/*/*/contributors")) {
      return Reply.json(200, contributors(req.pathOf(3)));
    }
    if (req.is("POST", "repos/*/*/issues/*/comments") || req.is("POST", "repos/*/*/pulls/*/comments")) {
      String repository = req.pathOf(3);
      if (store.find(repository + "/pulls/" + req.segment(4)) == null
          && store.find(repository + "/issues/" + req.segment(4)) == null) {
        return Reply.error(404, "Not Found");
      }
      // Any body is stored as sent; GitHub refuses a comment without a body with 422, and this
      // stub does not check.
      ObjectNode comment = ((ObjectNode) req.json).deepCopy();
      comment.put("id", store.nextId()).put("created_at", now()).put("updated_at", now());
      comment.put("issues".equals(req.segment(3)) ? "issue_number" : "pull_number", Integer.parseInt(req.segment(4)));
      store.add(req.pathOf(4) + "/comments", comment);
      return Reply.json(201, comment);
    }
    return null;
  }

  @Override
  Reply create(final Req req, final ObjectNode item) {
    item.put("id", store.nextId());
    if (req.is("POST", "repos/*/*/pulls")) {
      String repository = req.pathOf(3);
      ObjectNode head = store.find(repository + "/branches/" + text(item, "head"));
      ObjectNode base = store.find(repository + "/branches/" + text(item, "base"));
      if (head == null || base == null) {
        return Reply.error(422, "Validation Failed: " + (head == null ? "head" : "base") + " is invalid");
      }
      int number = nextNumber(repository);
      ObjectNode repositoryDocument = store.find(repository);
      item.put("number", number).put("state", "open").put("created_at", now()).put("updated_at", now());
      item.put("html_url", req.base + "/github/" + req.segment(1) + "/" + req.segment(2) + "/pull/" + number);
      item.set("head", ref(text(item, "head"), head, repositoryDocument));
      item.set("base", ref(text(item, "base"), base, repositoryDocument));
    }
    if (req.is("POST", "repos/*/*/statuses/*")) {
      item.put("created_at", now()).put("updated_at", now());
      if (req.tokenDocument != null) {
        item.set("creator", user(req.tokenDocument));
      }
    }
    return null;
  }

  private static ObjectNode ref(final String name, final ObjectNode branch, final ObjectNode repository) {
    ObjectNode ref = object().put("ref", name).put("sha", branch.path("commit").path("sha").asText());
    if (repository != null) {
      ref.set("repo", repository);
    }
    return ref;
  }

  private static ObjectNode user(final ObjectNode token) {
    String login = token.path("user").asText();
    return object().put("login", login).put("id", Math.abs(login.hashCode())).put("node_id", "U_" + login);
  }

  private ObjectNode rateLimits(final Req req) {
    int limit = req.tokenDocument != null ? req.tokenDocument.path("rateLimit").asInt(5000) : 5000;
    int used = server.callsMade(req.token);
    ObjectNode rate = object().put("limit", limit).put("remaining", Math.max(0, limit - used)).put("used", used)
        .put("reset", System.currentTimeMillis() / 1000 + 3600);
    ObjectNode result = object();
    result.putObject("resources").set("core", rate);
    result.set("rate", rate);
    return result;
  }

  private ArrayNode contributors(final String repository) {
    Map<String, Integer> counts = new LinkedHashMap<>();
    for (ObjectNode commit : commits(repository)) {
      String login = commit.path("author").path("login").asText(null);
      if (login != null) {
        counts.merge(login, 1, Integer::sum);
      }
    }
    ArrayNode result = ScmServer.JSON.createArrayNode();
    // Logins keep first-seen order, newest commit first, while GitHub sorts contributors by
    // contributions, highest first.
    counts.forEach((login, count) -> result.addObject().put("login", login).put("contributions", count));
    return result;
  }

  /**
   * The repository's commits, newest first.
   */
  private List<ObjectNode> commits(final String repository) {
    List<ObjectNode> commits = store.list(repository + "/commits");
    if (commits == null) {
      return List.of();
    }
    commits.sort(Comparator.comparing((ObjectNode c) -> c.path("commit").path("author").path("date").asText()).reversed());
    return commits;
  }

  private Reply graphQl(final Req req) {
    String query = text(req.json, "query");
    JsonNode variables = req.json.path("variables");
    try {
      if (variables.isTextual()) {
        variables = ScmServer.JSON.readTree(variables.asText());
      }
    }
    catch (IOException e) {
      return Reply.error(400, "Invalid variables");
    }
    ObjectNode response = object();
    ObjectNode data = response.putObject("data");
    // The query is chosen by substrings of its text rather than parsed as GitHub parses it, and a
    // query matching none gets 400.
    if (query.contains("viewer")) {
      ObjectNode viewer = req.tokenDocument != null ? user(req.tokenDocument) : store.find("/github/user");
      if (viewer != null) {
        data.putObject("viewer").put("login", text(viewer, "login")).put("id", text(viewer, "node_id"))
            .put("databaseId", viewer.path("id").asLong()).put("url", text(viewer, "html_url"));
      }
    }
    else if (query.contains("search(")) {
      data.set("search", search(variables.path("query").asText(), first(query, 0)));
    }
    else if (query.contains("GetPullRequestsByIds")) {
      pullRequestsByIds(query, variables, response);
    }
    else if (query.contains("defaultBranchAndPRs")) {
      data.set("repository", commitInformation(query, variables));
    }
    else if (query.contains("defaultBranchRef")) {
      data.set("repository", contributorHistory(variables));
    }
    else {
      return Reply.error(400, "Query not supported by the stand-in");
    }
    return Reply.json(200, response);
  }

  private static int first(final String query, final int index) {
    Matcher matcher = FIRST.matcher(query);
    for (int i = 0; i <= index; i++) {
      if (!matcher.find()) {
        // Without a literal first: N, for example first: $n, the page size is 100, where GitHub
        // requires first or last on a connection.
        return 100;
      }
    }
    return Integer.parseInt(matcher.group(1));
  }

  /**
   * "org:O is:pr is:open created:>DATE": the open pull requests of O's repositories created after
   * DATE, oldest first.
   */
  private ObjectNode search(final String searchText, final int limit) {
    String org = null;
    java.time.Instant after = java.time.Instant.EPOCH;
    for (String term : searchText.split(" ")) {
      if (term.startsWith("org:")) {
        org = term.substring(4);
      }
      else if (term.startsWith("created:>")) {
        // Only a full date-time with offset parses here, so a plain date throws and becomes a 500,
        // while GitHub accepts one; terms other than org: and created:> are ignored.
        after = java.time.OffsetDateTime.parse(term.substring(9)).toInstant();
      }
    }
    java.time.Instant createdAfter = after;
    List<ObjectNode> pulls = store.items(Pattern.compile("/github/repos/" + Pattern.quote(org) + "/[^/]+/pulls"),
        p -> "open".equals(text(p, "state")) && instant(text(p, "created_at")).isAfter(createdAfter));
    pulls.sort(Comparator.comparing(p -> text(p, "created_at")));
    ObjectNode search = object().put("issueCount", pulls.size());
    search.putObject("pageInfo").put("hasNextPage", pulls.size() > limit);
    ArrayNode edges = search.putArray("edges");
    for (ObjectNode pull : pulls.subList(0, Math.min(limit, pulls.size()))) {
      // The cursor is the pull number and no after cursor is read, so only the first page can be
      // fetched.
      ObjectNode node = edges.addObject().put("cursor", String.valueOf(pull.get("number"))).putObject("node");
      pullRequestNode(pull, node);
    }
    return search;
  }

  private static void pullRequestNode(final ObjectNode pull, final ObjectNode node) {
    node.put("url", text(pull, "html_url")).put("title", text(pull, "title")).put("number", pull.path("number").asInt())
        .put("createdAt", text(pull, "created_at")).put("updatedAt", text(pull, "updated_at"))
        .put("state", pull.hasNonNull("merged_at") ? "MERGED" : text(pull, "state").toUpperCase())
        .put("closedAt", text(pull, "closed_at"))
        .put("baseRefName", pull.path("base").path("ref").asText()).put("baseRefOid", pull.path("base").path("sha").asText())
        .put("headRefName", pull.path("head").path("ref").asText()).put("headRefOid", pull.path("head").path("sha").asText());
    JsonNode repo = pull.path("head").path("repo");
    if (!repo.isMissingNode()) {
      node.putObject("headRepository").put("url", text(repo, "html_url")).put("isPrivate", repo.path("private").asBoolean())
          .put("nameWithOwner", text(repo, "full_name"));
    }
  }

  private void pullRequestsByIds(final String query, final JsonNode variables, final ObjectNode response) {
    String repository = "/github/repos/" + variables.path("org").asText() + "/" + variables.path("repo").asText();
    ArrayNode errors = ScmServer.JSON.createArrayNode();
    if (store.find(repository) == null) {
      ((ObjectNode) response.get("data")).putNull("repository");
      errors.addObject().put("type", "NOT_FOUND").put("message", "Could not resolve to a Repository")
          .putArray("path").add("repository");
    }
    else {
      ObjectNode result = ((ObjectNode) response.get("data")).putObject("repository");
      Matcher alias = ALIAS.matcher(query);
      while (alias.find()) {
        ObjectNode pull = store.find(repository + "/pulls/" + alias.group(2));
        if (pull == null) {
          result.putNull("pullRequest" + alias.group(1));
          errors.addObject().put("type", "NOT_FOUND").put("message", "Could not resolve to a PullRequest")
              .putArray("path").add("repository").add("pullRequest" + alias.group(1));
        }
        else {
          pullRequestNode(pull, result.putObject("pullRequest" + alias.group(1)));
        }
      }
    }
    if (!errors.isEmpty()) {
      response.set("errors", errors);
    }
  }

  /**
   * The repository's privacy, the newest commits (the branch must exist) and the pull requests
   * whose head is the commit or which list it.
   */
  private JsonNode commitInformation(final String query, final JsonNode variables) {
    String repository = "/github/repos/" + variables.path("owner").asText() + "/" + variables.path("repo").asText();
    ObjectNode document = store.find(repository);
    if (document == null) {
      return null;
    }
    ObjectNode result = object().put("isPrivate", document.path("private").asBoolean());
    String branch = variables.path("branch").asText();
    if (store.find(repository + "/branches/" + branch) != null) {
      ArrayNode edges = result.putObject("ref").put("name", branch).putObject("target").putObject("history")
          .putArray("edges");
      commits(repository).stream().limit(first(query, 0)).forEach(c -> edges.addObject().putObject("node")
          .put("oid", text(c, "sha")).put("committedDate", c.path("commit").path("author").path("date").asText()));
    }
    String sha = variables.path("sha").asText();
    List<ObjectNode> pulls = store.list(repository + "/pulls");
    ArrayNode edges = result.putObject("object").putObject("associatedPullRequests").putArray("edges");
    if (pulls != null) {
      pulls.stream()
          .filter(p -> sha.equals(p.path("head").path("sha").asText())
              || p.path("commits").findValuesAsText("sha").contains(sha))
          .sorted(Comparator.comparing((ObjectNode p) -> text(p, "updated_at")).reversed())
          .limit(first(query, 1))
          .forEach(p -> pullRequestNode(p, edges.addObject().putObject("node")));
    }
    return result;
  }

  /**
   * A page of the default branch's commit authors; the cursor is the offset of the next page.
   */
  private JsonNode contributorHistory(final JsonNode variables) {
    String repository = "/github/repos/" + variables.path("owner").asText() + "/" + variables.path("repo").asText();
    if (store.find(repository) == null) {
      return null;
    }
    // Commits are the whole repository's, not the default branch's, and the cursor is a plain
    // offset rather than GitHub's opaque one.
    List<ObjectNode> commits = commits(repository);
    int offset = variables.hasNonNull("cursor") ? Integer.parseInt(variables.get("cursor").asText()) : 0;
    int limit = variables.path("historyLimit").asInt(100);
    List<ObjectNode> page = commits.subList(Math.min(offset, commits.size()), Math.min(offset + limit, commits.size()));
    ObjectNode history = object();
    ObjectNode result = object();
    result.putObject("defaultBranchRef").putObject("target").set("history", history);
    ArrayNode nodes = history.putArray("nodes");
    for (ObjectNode commit : page) {
      ObjectNode author = nodes.addObject().putObject("author");
      author.put("name", commit.path("commit").path("author").path("name").asText())
          .put("email", commit.path("commit").path("author").path("email").asText());
      JsonNode login = commit.path("author").path("login");
      if (login.isMissingNode()) {
        author.putNull("user");
      }
      else {
        author.putObject("user").put("login", login.asText()).put("name", text(commit.path("author"), "name"))
            .put("email", text(commit.path("author"), "email"));
      }
    }
    history.putObject("pageInfo").put("endCursor", String.valueOf(offset + page.size()))
        .put("hasNextPage", offset + page.size() < commits.size());
    return result;
  }
}
