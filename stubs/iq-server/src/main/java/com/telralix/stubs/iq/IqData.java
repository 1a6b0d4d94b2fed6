package com.telralix.stubs.iq;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * The stand-in's in-memory state: one JSON document whose top-level arrays are the collections
 * (organizations, applications, licenses, licenseThreatGroups, licenseThreatGroupLicenses,
 * proprietaryConfigs, users, evaluationRules, ...) and whose other top-level values are settings
 * (serverVersion, licensedFeatures). It starts as a copy of the seed data file.
 */
public final class IqData
{
  public static final ObjectMapper MAPPER = new ObjectMapper();

  static final String SEED_RESOURCE = "/com/telralix/stubs/iq/iq-server-data.json";

  private final ObjectNode root;

  private IqData(final ObjectNode root) {
    this.root = root;
  }

  /**
   * The seed data beside the classes, or the given file when not null.
   */
  static IqData load(final Path dataFile) throws IOException {
    if (dataFile != null) {
      return new IqData((ObjectNode) MAPPER.readTree(Files.readAllBytes(dataFile)));
    }
    try (InputStream in = IqData.class.getResourceAsStream(SEED_RESOURCE)) {
      return new IqData((ObjectNode) MAPPER.readTree(in));
    }
  }

  /**
   * The live array of a collection, created empty when the seed has none.
   */
  public synchronized ArrayNode list(final String collection) {
    JsonNode node = root.get(collection);
    if (node == null || !node.isArray()) {
      return root.putArray(collection);
    }
    return (ArrayNode) node;
  }

  /**
   * The items whose field has the given text value.
   */
  public synchronized List<ObjectNode> filter(final String collection, final String field, final String value) {
    return filter(collection, item -> value != null && value.equals(item.path(field).asText(null)));
  }

  public synchronized List<ObjectNode> filter(final String collection, final Predicate<ObjectNode> test) {
    List<ObjectNode> result = new ArrayList<>();
    for (JsonNode item : list(collection)) {
      if (item.isObject() && test.test((ObjectNode) item)) {
        result.add((ObjectNode) item);
      }
    }
    return result;
  }

  /**
   * The first item whose field has the given text value, or null.
   */
  public synchronized ObjectNode find(final String collection, final String field, final String value) {
    List<ObjectNode> found = filter(collection, field, value);
    return found.isEmpty() ? null : found.get(0);
  }

  /**
   * Stores the item, giving it a new id when it has none, and returns it.
   */
  public synchronized ObjectNode add(final String collection, final ObjectNode item) {
    if (!item.hasNonNull("id") || item.get("id").asText().isEmpty()) {
      item.put("id", newId());
    }
    list(collection).add(item);
    return item;
  }

  /**
   * Removes the items that pass the test and returns how many went.
   */
  public synchronized int remove(final String collection, final Predicate<ObjectNode> test) {
    int removed = 0;
    for (Iterator<JsonNode> it = list(collection).iterator(); it.hasNext(); ) {
      JsonNode item = it.next();
      if (item.isObject() && test.test((ObjectNode) item)) {
        it.remove();
        removed++;
      }
    }
    return removed;
  }

  /**
   * A top-level value that is not a collection, such as serverVersion; a missing node when unset.
   */
  public synchronized JsonNode setting(final String name) {
    return root.path(name);
  }

  public synchronized boolean checkPassword(final String username, final String password) {
    ObjectNode user = find("users", "username", username);
    return user != null && password.equals(user.path("password").asText(null));
  }

  public static String newId() {
    return UUID.randomUUID().toString().replace("-", "");
  }
}
