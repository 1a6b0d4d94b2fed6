/*
 * Answers the GitLab calls beyond the generic store and fills in a merge request's iid, shas and
 * web URL.
 */
package com.telralix.stubs.scm;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Part of the source-control server stand-in: GitLab's REST API under /gitlab/api/v4. Projects are
 * addressed by their URL-encoded path (group%2Fapp) as the clients send it; merge requests get an
 * iid per project; a commit is stored as GitLab lists it: {id, committed_date}.
 */
final class GitLab
    extends Provider
{
  /**
   * The version the stand-in reports for itself.
   */
  static final String VERSION = "17.0.0";

  private static final Pattern PROJECT = Pattern.compile("/gitlab/api/v4/projects/[^/]+");

  GitLab(final Store store) {
    super(store);
  }

  @Override
  String prefix() {
    return "gitlab";
  }

  @Override
  Reply special(final Req req) {
    if (req.is("GET", "api/v4/user") && req.tokenDocument != null) {
      return Reply.json(200, object().put("id", Math.abs(text(req.tokenDocument, "user").hashCode()))
          .put("username", text(req.tokenDocument, "user")));
    }
    if (req.is("GET", "api/v4/personal_access_tokens/self")) {
      if (req.tokenDocument == null) {
        return Reply.error(401, "401 Unauthorized");
      }
      ObjectNode token = object().put("id", req.tokenDocument.path("id").asLong()).put("active", true)
          .put("name", text(req.tokenDocument, "user"));
      token.set("scopes", req.tokenDocument.path("scopes"));
      return Reply.json(200, token);
    }
    if (req.is("GET", "api/v4/version")) {
      return Reply.json(200, object().put("version", VERSION).put("revision", "stand-in"));
    }
    if (req.is("GET", "api/v4/projects")) {
      return Reply.json(200, list(req, filter(req, store.documents(PROJECT), "visibility", "archived")));
    }
    if (req.is("POST", "api/v4/projects/*/statuses/*")) {
      ObjectNode status = object().put("id", store.nextId()).put("sha", req.segment(5)).put("created_at", now());
      // GitLab refuses a status without state with 400; this stub stores whatever query parameters
      // arrive.
      req.query.forEach((name, values) -> status.put("context".equals(name) ? "name" : name, values.get(0)));
      store.add(req.path, status);
      return Reply.json(201, status);
    }
    if (req.is("POST", "api/v4/projects/*/repository/branches")) {
      String project = req.pathOf(4);
      String ref = req.param("ref");
      ObjectNode branch = store.find(project + "/repository/branches/" + ref);
      ObjectNode commit = store.find(project + "/repository/commits/" + ref);
      if (branch == null && commit == null) {
        return Reply.error(400, "Invalid reference name: " + ref);
      }
      ObjectNode created = object().put("name", req.param("branch"));
      created.putObject("commit").put("id", branch != null ? branch.path("commit").path("id").asText() : ref);
      store.add(req.path, created);
      return Reply.json(201, created);
    }
    if (req.is("GET", "api/v4/projects/*/merge_requests/*/changes")) {
      ObjectNode mergeRequest = store.find(req.pathOf(6));
      return mergeRequest == null ? Reply.error(404, "404 Not found") : Reply.json(200, mergeRequest);
    }
    if (req.is("POST", "api/v4/projects/*/merge_requests/*/discussions")) {
      if (store.find(req.pathOf(6)) == null) {
        return Reply.error(404, "404 Not found");
      }
      ObjectNode note = ((ObjectNode) req.json).deepCopy();
      // Every note is typed DiffNote, even without a position, where GitLab types such a note
      // DiscussionNote.
      note.put("id", store.nextId()).put("type", "DiffNote").put("created_at", now());
      store.add(req.pathOf(6) + "/notes", note);
      ObjectNode discussion = object().put("id", Long.toHexString(store.nextId()));
      discussion.putArray("notes").add(note);
      store.add(req.path, discussion);
      return Reply.json(201, discussion);
    }
    if (req.is("GET", "api/v4/projects/*/repository/commits/*/merge_requests")) {
      String sha = req.segment(6);
      List<ObjectNode> mergeRequests = store.list(req.pathOf(4) + "/merge_requests");
      return Reply.json(200, array(mergeRequests == null ? List.of() : mergeRequests.stream()
          .filter(m -> sha.equals(text(m, "sha")) || m.path("commits").findValuesAsText("id").contains(sha))
          .collect(java.util.stream.Collectors.toList())));
    }
    return null;
  }

  @Override
  Reply create(final Req req, final ObjectNode item) {
    item.put("id", store.nextId()).put("created_at", now()).put("updated_at", now());
    // GitLab answers 409 when an open merge request already joins the same branches; this stub
    // creates another.
    if (req.is("POST", "api/v4/projects/*/merge_requests")) {
      String project = req.pathOf(4);
      ObjectNode source = store.find(project + "/repository/branches/" + text(item, "source_branch"));
      ObjectNode target = store.find(project + "/repository/branches/" + text(item, "target_branch"));
      if (source == null || target == null) {
        return Reply.error(400, (source == null ? "Source" : "Target") + " branch does not exist");
      }
      int iid = nextNumber(project);
      item.remove("id");
      item.put("id", store.nextId()).put("iid", iid).put("state", "opened");
      ObjectNode document = store.find(project);
      item.put("web_url", (document != null ? text(document, "web_url") : req.base + "/gitlab") + "/-/merge_requests/" + iid);
      String headSha = source.path("commit").path("id").asText();
      String baseSha = target.path("commit").path("id").asText();
      item.put("sha", headSha);
      item.putObject("diff_refs").put("base_sha", baseSha).put("head_sha", headSha).put("start_sha", baseSha);
      // Changes stay empty because no diff is computed, unlike GitLab.
      item.putArray("changes");
    }
    return null;
  }

  @Override
  int defaultPerPage() {
    return 20;
  }

  /**
   * Filters by iids[], state and created_after, newest commits first, and pages with page and
   * per_page.
   */
  @Override
  JsonNode list(final Req req, final List<ObjectNode> items) {
    List<ObjectNode> result = filter(req, items, "iids[]", "state");
    String after = req.param("created_after");
    if (after != null) {
      java.time.Instant instant = java.time.OffsetDateTime.parse(after).toInstant();
      result.removeIf(item -> text(item, "created_at") == null || !instant(text(item, "created_at")).isAfter(instant));
    }
    if (req.path.endsWith("/repository/commits")) {
      result.sort(Comparator.comparing((ObjectNode c) -> text(c, "committed_date")).reversed());
    }
    return super.list(req, result);
  }
}
