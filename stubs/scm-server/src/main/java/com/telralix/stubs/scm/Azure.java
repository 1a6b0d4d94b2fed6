/*
 * Answers a set of Azure DevOps Git calls from the shared store, such as ref updates, commit
 * batches, pull request threads and comments, and returns null for any other request.
 */
package com.telralix.stubs.scm;

import java.util.List;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Part of the source-control server stand-in: Azure DevOps' REST API under /azure
 * ({org}/{project}/_apis/git/repositories/{repo}/...). A repository document holds {id, name,
 * remoteUrl, sshUrl, webUrl, defaultBranch, project: {name, visibility}}; refs are {name:
 * "refs/heads/x", objectId}; commits {commitId, author: {date}}. Lists answer {value, count}.
 */
class Azure
    extends Provider
{
  private static final String REPO = "*/*/_apis/git/repositories/*";

  Azure(final Store store) {
    super(store);
  }

  @Override
  String prefix() {
    return "azure";
  }

  @Override
  Reply special(final Req req) {
    if (req.is("GET", "*/_apis/git/repositories")) {
      Pattern repositories = Pattern.compile("/azure/" + Pattern.quote(req.segment(0)) + "/[^/]+/_apis/git/repositories/[^/]+");
      return Reply.json(200, list(req, store.documents(repositories)));
    }
    if (req.is("PATCH", REPO + "/refs")) {
      ObjectNode ref = ref(req.pathOf(6), "refs/" + req.param("filter"));
      if (ref == null) {
        return Reply.error(404, "TF401398: The ref does not exist");
      }
      ref.setAll((ObjectNode) req.json);
      return Reply.json(200, list(req, List.of(ref)));
    }
    if (req.is("POST", REPO + "/commitsbatch")) {
      // Ignores the search criteria that the service reads from the request body and answers every
      // stored commit of the repository, cut only by $top.
      List<ObjectNode> commits = store.list(req.pathOf(6) + "/commits");
      return Reply.json(200, list(req, commits == null ? List.of() : commits));
    }
    if (req.is("POST", REPO + "/pullrequests/*/threads")) {
      if (store.find(req.pathOf(8)) == null) {
        return Reply.error(404, "TF401180: The requested pull request was not found");
      }
      ObjectNode thread = ((ObjectNode) req.json).deepCopy();
      thread.put("id", store.nextId()).put("publishedDate", now());
      int commentId = 1;
      for (JsonNode comment : thread.path("comments")) {
        ((ObjectNode) comment).put("id", commentId++);
      }
      store.add(req.path, thread);
      return Reply.json(200, thread);
    }
    if (req.is("PATCH", REPO + "/pullrequests/*/threads/*")) {
      ObjectNode thread = store.find(req.path);
      if (thread == null) {
        return Reply.error(404, "Thread not found");
      }
      for (JsonNode change : req.json.path("comments")) {
        ObjectNode comment = comment(thread, change.path("id").asText());
        if (comment == null) {
          return Reply.error(404, "Comment not found");
        }
        comment.put("content", text(change, "content"));
      }
      return Reply.json(200, thread);
    }
    if (req.is("PATCH", REPO + "/pullrequests/*/threads/*/comments/*")
        || req.is("DELETE", REPO + "/pullrequests/*/threads/*/comments/*")) {
      ObjectNode thread = store.find(req.pathOf(10));
      ObjectNode comment = thread == null ? null : comment(thread, req.segment(11));
      if (comment == null) {
        return Reply.error(404, "Comment not found");
      }
      if ("DELETE".equals(req.method)) {
        comment.put("isDeleted", true);
        return Reply.empty(200);
      }
      comment.put("content", text(req.json, "content")).put("lastUpdatedDate", now());
      return Reply.json(200, comment);
    }
    return null;
  }

  /**
   * The repository's ref of that full name, e.g. refs/heads/main.
   */
  private ObjectNode ref(final String repository, final String name) {
    List<ObjectNode> refs = store.list(repository + "/refs");
    return refs == null ? null : refs.stream().filter(r -> r.path("name").asText().equals(name)).findFirst().orElse(null);
  }

  private static ObjectNode comment(final ObjectNode thread, final String id) {
    for (JsonNode comment : thread.path("comments")) {
      if (comment.path("id").asText().equals(id) && !comment.path("isDeleted").asBoolean()) {
        return (ObjectNode) comment;
      }
    }
    return null;
  }

  @Override
  Reply create(final Req req, final ObjectNode item) {
    item.put("id", store.nextId()).put("creationDate", now());
    if (req.is("POST", REPO + "/pullrequests")) {
      String repository = req.pathOf(6);
      ObjectNode document = store.find(repository);
      ObjectNode source = ref(repository, text(item, "sourceRefName"));
      ObjectNode target = ref(repository, text(item, "targetRefName"));
      if (document == null || source == null || target == null) {
        return Reply.error(400, "TF401398: The pull request cannot be activated because the source or target branch does not exist");
      }
      int id = nextNumber(repository);
      item.remove("id");
      item.put("pullRequestId", id).put("status", "active")
          .put("url", req.base + req.path + "/" + id);
      item.set("repository", document);
      item.putObject("lastMergeSourceCommit").put("commitId", text(source, "objectId"));
      item.putObject("lastMergeTargetCommit").put("commitId", text(target, "objectId"));
      item.putArray("commits").addObject().put("commitId", text(source, "objectId"));
    }
    return null;
  }

  @Override
  int deletedStatus() {
    return 200;
  }

  /**
   * Azure's list form: {value, count}, at most $top values.
   */
  @Override
  JsonNode list(final Req req, final List<ObjectNode> items) {
    int top = req.intParam("$top", items.size());
    ArrayNode values = array(items.subList(0, Math.min(top, items.size())));
    ObjectNode result = object().put("count", values.size());
    result.set("value", values);
    return result;
  }

  /**
   * Azure DevOps' profile service under /azure-vssps: the profile of the token's user and the
   * accounts of a member.
   */
  static final class Vssps
      extends Azure
  {
    Vssps(final Store store) {
      super(store);
    }

    @Override
    String prefix() {
      return "azure-vssps";
    }

    @Override
    Reply special(final Req req) {
      if (req.is("GET", "_apis/profile/profiles/me") && req.tokenDocument != null) {
        // Gives the token's user name as the profile id, where the service gives a GUID.
        return Reply.json(200, object().put("id", text(req.tokenDocument, "user")).put("displayName", text(req.tokenDocument, "user")));
      }
      return null;
    }

    @Override
    JsonNode list(final Req req, final List<ObjectNode> items) {
      return super.list(req, filter(req, items, "memberId"));
    }
  }
}
