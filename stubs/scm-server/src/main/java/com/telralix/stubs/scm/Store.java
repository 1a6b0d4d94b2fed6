package com.telralix.stubs.scm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Part of the source-control server stand-in: the generic in-memory resource store. A path holds
 * either a document (what a PUT wrote there) or a collection (what POSTs to it created); an item of
 * a collection is also reached as the collection's path plus one of its keys (id, number, name...).
 */
final class Store
{
  /**
   * The fields an item is addressed by, in the order they are tried.
   */
  private static final String[] KEYS = {"id", "number", "iid", "pullRequestId", "name", "displayId", "key", "slug", "external_id"};

  private final Map<String, ObjectNode> documents = new LinkedHashMap<>();

  private final Map<String, List<ObjectNode>> collections = new LinkedHashMap<>();

  private final AtomicLong ids = new AtomicLong(1000);

  long nextId() {
    return ids.incrementAndGet();
  }

  /**
   * Writes the document at the path; on an item of a collection it sets the given fields.
   */
  synchronized void put(final String path, final ObjectNode document) {
    ObjectNode item = find(path);
    if (item != null && !documents.containsKey(path)) {
      item.setAll(document);
    }
    else {
      documents.put(path, document);
    }
  }

  synchronized void add(final String collection, final ObjectNode item) {
    collections.computeIfAbsent(collection, c -> new ArrayList<>()).add(item);
  }

  /**
   * The document at the path, or the item of the parent collection the last segment names; a name holding slashes
   * (a branch such as feature/x) names an item of a collection further up the path.
   */
  synchronized ObjectNode find(final String path) {
    ObjectNode document = documents.get(path);
    if (document != null) {
      return document;
    }
    for (int slash = path.lastIndexOf('/'); slash > 0; slash = path.lastIndexOf('/', slash - 1)) {
      List<ObjectNode> items = collections.get(path.substring(0, slash));
      String key = path.substring(slash + 1);
      if (items != null) {
        for (String field : KEYS) {
          for (ObjectNode item : items) {
            JsonNode value = item.get(field);
            if (value != null && value.isValueNode() && key.equals(value.asText())) {
              return item;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Whether the path holds anything: a document, an item or a collection.
   */
  synchronized boolean exists(final String path) {
    return find(path) != null || collections.containsKey(path);
  }

  synchronized List<ObjectNode> list(final String collection) {
    List<ObjectNode> items = collections.get(collection);
    return items == null ? null : new ArrayList<>(items);
  }

  synchronized boolean remove(final String path) {
    if (documents.remove(path) != null) {
      return true;
    }
    ObjectNode item = find(path);
    if (item == null) {
      return false;
    }
    for (List<ObjectNode> items : collections.values()) {
      if (items.removeIf(i -> i == item)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The documents whose path matches the pattern, e.g. every repository document.
   */
  synchronized List<ObjectNode> documents(final Pattern path) {
    List<ObjectNode> result = new ArrayList<>();
    documents.forEach((p, d) -> {
      if (path.matcher(p).matches()) {
        result.add(d);
      }
    });
    return result;
  }

  /**
   * The items of every collection whose path matches the pattern.
   */
  synchronized List<ObjectNode> items(final Pattern collection, final Predicate<ObjectNode> filter) {
    List<ObjectNode> result = new ArrayList<>();
    collections.forEach((p, items) -> {
      if (collection.matcher(p).matches()) {
        items.stream().filter(filter).forEach(result::add);
      }
    });
    return result;
  }
}
