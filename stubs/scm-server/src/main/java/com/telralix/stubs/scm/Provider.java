package com.telralix.stubs.scm;

import java.time.Instant;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Part of the source-control server stand-in: what one provider's API does beyond the generic
 * store: its special routes, what it adds to an item it creates, and how it pages lists.
 */
abstract class Provider
{
  protected final Store store;

  protected Provider(final Store store) {
    this.store = store;
  }

  /**
   * The first path segment the provider's API is served under.
   */
  abstract String prefix();

  /**
   * A special route's answer, or null to let the generic store answer.
   */
  Reply special(final Req req) {
    return null;
  }

  /**
   * Completes an item a POST creates (ids, links, dates); a reply refuses the creation.
   */
  Reply create(final Req req, final ObjectNode item) {
    item.put("id", store.nextId());
    return null;
  }

  /**
   * A list in the provider's page form.
   */
  JsonNode list(final Req req, final List<ObjectNode> items) {
    int perPage = req.intParam("per_page", defaultPerPage());
    int page = req.intParam("page", 1);
    return array(items.subList(Math.min(items.size(), (page - 1) * perPage), Math.min(items.size(), page * perPage)));
  }

  /**
   * The items whose field equals the query parameter of the same name, for each name given that the
   * query holds; items without the field pass.
   */
  static List<ObjectNode> filter(final Req req, final List<ObjectNode> items, final String... names) {
    List<ObjectNode> result = new java.util.ArrayList<>(items);
    for (String name : names) {
      List<String> values = req.query.get(name);
      if (values != null) {
        String field = name.replace("[]", "").replace("iids", "iid");
        result.removeIf(item -> item.has(field) && !values.contains(item.get(field).asText()));
      }
    }
    return result;
  }

  /**
   * The page size of a list whose request names none.
   */
  int defaultPerPage() {
    return 30;
  }

  int createdStatus() {
    return 201;
  }

  int deletedStatus() {
    return 204;
  }

  /**
   * Whether a registered token with these scopes may change data.
   */
  boolean canWrite(final JsonNode scopes) {
    for (JsonNode scope : scopes) {
      String s = scope.asText();
      if ("repo".equals(s) || "api".equals(s) || s.endsWith("write") || s.endsWith("WRITE")) {
        return true;
      }
    }
    return false;
  }

  static ArrayNode array(final List<? extends JsonNode> items) {
    ArrayNode array = ScmServer.JSON.createArrayNode();
    items.forEach(array::add);
    return array;
  }

  static ObjectNode object() {
    return ScmServer.JSON.createObjectNode();
  }

  static String now() {
    return Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString();
  }

  /**
   * The next number of a per-repository sequence (pull requests, issues), kept in a counter
   * document.
   */
  int nextNumber(final String repositoryPath) {
    String counter = "/_counters" + repositoryPath;
    ObjectNode document = store.find(counter);
    if (document == null) {
      document = object().put("next", 1);
      store.put(counter, document);
    }
    int number = document.get("next").asInt();
    document.put("next", number + 1);
    return number;
  }

  static Instant instant(final String isoDateTime) {
    return java.time.OffsetDateTime.parse(isoDateTime).toInstant();
  }

  static String text(final JsonNode node, final String field) {
    JsonNode value = node == null ? null : node.get(field);
    return value == null || value.isNull() ? null : value.asText();
  }
}
