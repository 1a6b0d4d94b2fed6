/*
 * Answers a few Bitbucket Cloud calls from the shared store, such as the current user, repository
 * listing and report annotations, shapes created pull requests and paged lists, and returns null
 * for any other request.
 */
package com.telralix.stubs.scm;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Part of the source-control server stand-in: Bitbucket Cloud's REST API under
 * /bitbucket-cloud/2.0. A repository document holds {name, is_private, description, mainbranch:
 * {type, name}, links: {html: {href}, clone: [{name, href}]}}; branches are {name, target: {hash}}.
 * Lists page with page and pagelen and link the next page absolutely.
 */
final class BitbucketCloud
    extends Provider
{
  private static final Pattern REPOSITORY = Pattern.compile("/bitbucket-cloud/2.0/repositories/[^/]+/[^/]+");

  private static final String REPO = "2.0/repositories/*/*";

  BitbucketCloud(final Store store) {
    super(store);
  }

  @Override
  String prefix() {
    return "bitbucket-cloud";
  }

  @Override
  Reply special(final Req req) {
    if (req.is("GET", "2.0/user") && req.tokenDocument != null) {
      return Reply.json(200, object().put("username", text(req.tokenDocument, "user")));
    }
    if (req.is("GET", "2.0/repositories")) {
      return Reply.json(200, list(req, store.documents(REPOSITORY)));
    }
    if (req.is("POST", REPO + "/commit/*/reports/*/annotations")) {
      if (store.find(req.pathOf(8)) == null) {
        return Reply.error(404, "Report not found");
      }
      req.json.forEach(a -> store.add(req.path, ((ObjectNode) a).deepCopy().put("uuid", "{" + UUID.randomUUID() + "}")));
      return Reply.json(200, req.json);
    }
    return null;
  }

  @Override
  Reply create(final Req req, final ObjectNode item) {
    item.put("created_on", now()).put("updated_on", now());
    if (req.is("POST", REPO + "/pullrequests")) {
      String repository = req.pathOf(4);
      ObjectNode document = store.find(repository);
      ObjectNode source = side(repository, document, item.path("source"));
      ObjectNode destination = side(repository, document, item.path("destination"));
      if (source == null || destination == null) {
        ObjectNode error = object().put("type", "error");
        error.putObject("error").put("message", (source == null ? "source" : "destination") + ": branch not found");
        return Reply.json(400, error);
      }
      int id = nextNumber(repository);
      item.put("id", id).put("state", "OPEN");
      item.set("source", source);
      item.set("destination", destination);
      ObjectNode links = item.putObject("links");
      links.putObject("html").put("href", document.path("links").path("html").path("href").asText() + "/pull-requests/" + id);
      links.putObject("self").put("href", req.base + req.path + "/" + id);
      return null;
    }
    item.put("id", store.nextId());
    return null;
  }

  private ObjectNode side(final String repository, final ObjectNode document, final JsonNode requested) {
    String name = requested.path("branch").path("name").asText();
    ObjectNode branch = store.find(repository + "/refs/branches/" + name);
    if (document == null || branch == null) {
      return null;
    }
    ObjectNode side = object();
    side.putObject("branch").put("name", name);
    side.putObject("commit").put("hash", branch.path("target").path("hash").asText());
    side.putObject("repository").put("name", text(document, "name")).set("links", document.path("links"));
    return side;
  }

  /**
   * Pull requests are listed newest first, only the open ones when the query asks for state="OPEN".
   */
  @Override
  JsonNode list(final Req req, final List<ObjectNode> items) {
    List<ObjectNode> all = items;
    // The service lists only open pull requests unless a state parameter asks for others; here
    // every stored pull request is listed unless q contains state="OPEN", and neither the state
    // parameter nor any other q filter is applied.
    if (req.path.endsWith("/pullrequests")) {
      all = items.stream()
          .filter(p -> !String.valueOf(req.param("q")).contains("state=\"OPEN\"") || "OPEN".equals(text(p, "state")))
          .sorted(Comparator.comparing((ObjectNode p) -> text(p, "created_on")).reversed())
          .collect(Collectors.toList());
    }
    int page = req.intParam("page", 1);
    int pagelen = req.intParam("pagelen", 10);
    List<ObjectNode> values = all.subList(Math.min(all.size(), (page - 1) * pagelen), Math.min(all.size(), page * pagelen));
    ObjectNode result = object().put("page", page).put("pagelen", pagelen).put("size", all.size());
    result.set("values", array(values));
    if (page * pagelen < all.size()) {
      StringBuilder next = new StringBuilder(req.base).append(req.path).append("?page=").append(page + 1)
          .append("&pagelen=").append(pagelen);
      req.query.forEach((name, value) -> {
        if (!"page".equals(name) && !"pagelen".equals(name)) {
          next.append('&').append(name).append('=').append(java.net.URLEncoder.encode(value.get(0), java.nio.charset.StandardCharsets.UTF_8));
        }
      });
      result.put("next", next.toString());
    }
    return result;
  }
}
