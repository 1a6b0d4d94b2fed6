/*
 * Answers a set of Bitbucket Server calls from the shared store, such as diffs, build statuses,
 * branch creation, versioned comment edits and insights annotations, and returns null for any
 * other request.
 */
package com.telralix.stubs.scm;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Part of the source-control server stand-in: Bitbucket Server's REST API under /bitbucket/rest
 * (api/1.0, build-status/1.0, insights/1.0). A repository document holds {name, slug, public,
 * links: {clone: [{name, href}]}}; branches are {id, displayId, latestCommit}; commits {id,
 * committerTimestamp}. Comments carry a version that an update or delete must name.
 */
final class BitbucketServer
    extends Provider
{
  private static final Pattern REPOSITORY = Pattern.compile("/bitbucket/rest/api/1.0/projects/[^/]+/repos/[^/]+");

  private static final String REPO = "rest/api/1.0/projects/*/repos/*";

  BitbucketServer(final Store store) {
    super(store);
  }

  @Override
  String prefix() {
    return "bitbucket";
  }

  @Override
  Reply special(final Req req) {
    if (req.is("GET", "rest/api/1.0/repos")) {
      return Reply.json(200, list(req, store.documents(REPOSITORY)));
    }
    if (req.is("GET", REPO + "/pull-requests/*") && req.segment(8).endsWith(".diff")) {
      ObjectNode pull = store.find(req.pathOf(8) + "/" + req.segment(8).replace(".diff", ""));
      return pull == null ? Reply.error(404, "Not Found") : Reply.text(200, pull.path("diff").asText());
    }
    if (req.is("POST", "rest/build-status/1.0/commits/*")) {
      ObjectNode status = ((ObjectNode) req.json).deepCopy().put("dateAdded", System.currentTimeMillis());
      store.add(req.path, status);
      return Reply.empty(204);
    }
    if (req.is("POST", REPO + "/branches")) {
      String startPoint = text(req.json, "startPoint");
      // Accepts only a stored commit id or a branch tip id as the start point, whereas the service
      // also resolves a branch name such as refs/heads/main.
      if (!knownCommit(req.pathOf(7), startPoint)) {
        ObjectNode error = object();
        error.putArray("errors").addObject().put("message", "fatal: not a valid object name: '" + startPoint + "'");
        return Reply.json(400, error);
      }
      ObjectNode branch = object().put("id", "refs/heads/" + text(req.json, "name"))
          .put("displayId", text(req.json, "name")).put("latestCommit", startPoint);
      store.add(req.path, branch);
      return Reply.json(200, branch);
    }
    if (req.is("GET", REPO + "/commits/*/pull-requests")) {
      String sha = req.segment(8);
      List<ObjectNode> pulls = store.list(req.pathOf(7) + "/pull-requests");
      // Matches only pull requests whose source branch tip is that commit, while the service lists
      // every pull request that contains it.
      return Reply.json(200, list(req, pulls == null ? List.of() : pulls.stream()
          .filter(p -> sha.equals(p.path("fromRef").path("latestCommit").asText())).collect(Collectors.toList())));
    }
    if (req.is("PUT", REPO + "/pull-requests/*/comments/*") || req.is("DELETE", REPO + "/pull-requests/*/comments/*")) {
      ObjectNode comment = store.find(req.path);
      if (comment == null) {
        return Reply.error(404, "Not Found");
      }
      String version = "PUT".equals(req.method) ? text(req.json, "version") : req.param("version");
      if (!comment.path("version").asText().equals(version)) {
        return Reply.error(409, "The comment has been updated since version " + version);
      }
      if ("DELETE".equals(req.method)) {
        store.remove(req.path);
        return Reply.empty(204);
      }
      comment.put("text", text(req.json, "text")).put("version", comment.path("version").asInt() + 1)
          .put("updatedDate", System.currentTimeMillis());
      return Reply.json(200, comment);
    }
    if (req.is("POST", "rest/insights/1.0/projects/*/repos/*/commits/*/reports/*/annotations")) {
      if (store.find(req.pathOf(11)) == null) {
        return Reply.error(404, "Report not found");
      }
      req.json.path("annotations").forEach(a -> store.add(req.path, ((ObjectNode) a).deepCopy()));
      return Reply.empty(204);
    }
    if (req.is("GET", "rest/insights/1.0/projects/*/repos/*/commits/*/reports/*/annotations")) {
      List<ObjectNode> annotations = store.list(req.path);
      ObjectNode result = object();
      result.set("annotations", array(annotations == null ? List.of() : annotations));
      return Reply.json(200, result);
    }
    return null;
  }

  private boolean knownCommit(final String repository, final String sha) {
    List<ObjectNode> branches = store.list(repository + "/branches");
    return store.find(repository + "/commits/" + sha) != null
        || branches != null && branches.stream().anyMatch(b -> String.valueOf(sha).equals(text(b, "latestCommit")));
  }

  @Override
  Reply create(final Req req, final ObjectNode item) {
    if (req.is("POST", REPO + "/pull-requests")) {
      String repository = req.pathOf(7);
      ObjectNode document = store.find(repository);
      ObjectNode from = branch(repository, document, item.path("fromRef").path("id").asText());
      ObjectNode to = branch(repository, document, item.path("toRef").path("id").asText());
      if (from == null || to == null) {
        return Reply.error(400, "Repository or branch does not exist");
      }
      int id = nextNumber(repository);
      item.put("id", id).put("version", 0).put("state", "OPEN").put("open", true)
          .put("createdDate", System.currentTimeMillis()).put("updatedDate", System.currentTimeMillis());
      item.set("fromRef", from);
      item.set("toRef", to);
      item.putObject("links").putArray("self").addObject()
          .put("href", req.base + "/bitbucket/projects/" + req.segment(4) + "/repos/" + req.segment(6) + "/pull-requests/" + id);
      return null;
    }
    item.put("id", store.nextId()).put("version", 0).put("createdDate", System.currentTimeMillis());
    return null;
  }

  private ObjectNode branch(final String repository, final ObjectNode document, final String refId) {
    String name = refId.replace("refs/heads/", "");
    ObjectNode branch = store.find(repository + "/branches/" + name);
    if (document == null || branch == null) {
      return null;
    }
    ObjectNode ref = object().put("id", refId).put("displayId", name).put("latestCommit", text(branch, "latestCommit"));
    ref.set("repository", document);
    return ref;
  }

  /**
   * Bitbucket Server's page: values from start, at most limit, with isLastPage and nextPageStart;
   * branches filter on filterText.
   */
  @Override
  JsonNode list(final Req req, final List<ObjectNode> items) {
    String filterText = req.param("filterText");
    List<ObjectNode> all = filterText == null ? items : items.stream()
        .filter(i -> String.valueOf(text(i, "displayId")).contains(filterText)).collect(Collectors.toList());
    int start = req.intParam("start", 0);
    int limit = req.intParam("limit", 25);
    List<ObjectNode> page = all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size()));
    ObjectNode result = object().put("size", page.size()).put("limit", limit).put("start", start)
        .put("isLastPage", start + limit >= all.size());
    if (start + limit < all.size()) {
      result.put("nextPageStart", start + limit);
    }
    result.set("values", array(page));
    return result;
  }
}
