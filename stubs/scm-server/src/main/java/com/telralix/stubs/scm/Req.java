package com.telralix.stubs.scm;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Part of the source-control server stand-in: one request, its path relative to the provider's
 * prefix, its query and body, and the token it carries.
 */
final class Req
{
  final String method;

  /**
   * The whole raw path without a trailing slash, e.g. /github/repos/o/r/pulls.
   */
  final String path;

  /**
   * The segments after the provider prefix, still percent-encoded.
   */
  final List<String> segments;

  final Map<String, List<String>> query;

  final String body;

  final JsonNode json;

  final String token;

  /**
   * The registered token the request carries; null when none is registered for the provider.
   */
  ObjectNode tokenDocument;

  /**
   * http://127.0.0.1:port
   */
  final String base;

  Req(final String method, final String path, final String rawQuery, final String body, final JsonNode json,
      final String token, final String base)
  {
    this.method = method;
    this.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    List<String> all = new ArrayList<>(Arrays.asList(this.path.substring(1).split("/")));
    this.segments = all.subList(1, all.size());
    this.query = parseQuery(rawQuery);
    this.body = body;
    this.json = json;
    this.token = token;
    this.base = base;
  }

  String prefix() {
    return path.substring(1).split("/")[0];
  }

  String param(final String name) {
    List<String> values = query.get(name);
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  int intParam(final String name, final int defaultValue) {
    String value = param(name);
    return value == null ? defaultValue : Integer.parseInt(value);
  }

  /**
   * The relative path matches, segment by segment, where "*" matches any one segment.
   */
  boolean is(final String method, final String pattern) {
    if (!this.method.equals(method)) {
      return false;
    }
    String[] parts = pattern.split("/");
    if (parts.length != segments.size()) {
      return false;
    }
    for (int i = 0; i < parts.length; i++) {
      if (!"*".equals(parts[i]) && !parts[i].equals(segments.get(i))) {
        return false;
      }
    }
    return true;
  }

  String segment(final int index) {
    return segments.get(index);
  }

  /**
   * The whole path of the first count relative segments, e.g. /github/repos/o/r for 3.
   */
  String pathOf(final int count) {
    return "/" + prefix() + (count == 0 ? "" : "/" + String.join("/", segments.subList(0, count)));
  }

  private static Map<String, List<String>> parseQuery(final String rawQuery) {
    Map<String, List<String>> query = new LinkedHashMap<>();
    if (rawQuery != null && !rawQuery.isEmpty()) {
      for (String pair : rawQuery.split("&")) {
        int eq = pair.indexOf('=');
        String name = decode(eq < 0 ? pair : pair.substring(0, eq));
        String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
        query.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
      }
    }
    return query;
  }

  private static String decode(final String text) {
    return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
  }
}
