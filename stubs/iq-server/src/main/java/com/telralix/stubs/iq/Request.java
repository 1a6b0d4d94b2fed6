package com.telralix.stubs.iq;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * One request as a handler sees it: method, path parameters of its route, query parameters, body.
 */
public final class Request
{
  private final HttpExchange exchange;

  private final Map<String, String> pathParams;

  private final Map<String, String> queryParams = new LinkedHashMap<>();

  private final byte[] body;

  private final String user;

  Request(final HttpExchange exchange, final Map<String, String> pathParams, final String user) throws IOException {
    this.exchange = exchange;
    this.pathParams = pathParams;
    this.user = user;
    this.body = exchange.getRequestBody().readAllBytes();
    final String query = exchange.getRequestURI().getRawQuery();
    if (query != null) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        String name = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : pair.substring(eq + 1);
        queryParams.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
      }
    }
  }

  public String method() {
    return exchange.getRequestMethod();
  }

  /**
   * The value of a {name} segment of the route.
   */
  public String path(final String name) {
    return pathParams.get(name);
  }

  public String query(final String name) {
    return queryParams.get(name);
  }

  public String header(final String name) {
    return exchange.getRequestHeaders().getFirst(name);
  }

  /**
   * The name of the authenticated user.
   */
  public String user() {
    return user;
  }

  public byte[] body() {
    return body;
  }

  public String text() {
    return new String(body, StandardCharsets.UTF_8);
  }

  /**
   * The body as JSON, unzipped when sent with Content-Encoding: gzip (as the IDE plug-in sends by
   * default); an empty body gives null. Malformed JSON throws, which the router answers with 400.
   */
  public JsonNode json() throws IOException {
    if (body.length == 0) {
      return null;
    }
    if (!"gzip".equalsIgnoreCase(header("Content-Encoding"))) {
      return IqData.MAPPER.readTree(body);
    }
    try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
      return IqData.MAPPER.readTree(in);
    }
  }
}
