package com.telralix.stubs.iq;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * Dispatches each request to the route that matches its method and path. Every request must carry
 * basic credentials of a seeded user (401 otherwise), and a POST, PUT or DELETE under /rest must
 * carry the X-CSRF-TOKEN header with the same value as its CLM-CSRF-TOKEN cookie (403 otherwise).
 * Handlers run one at a time, so the data needs no locking of its own.
 */
public final class Router
    implements HttpHandler
{
  /**
   * Handles one request of a route.
   */
  public interface Handler
  {
    Response handle(Request request) throws IOException;
  }

  private static final class Route
  {
    final String method;

    final String[] segments;

    final Handler handler;

    Route(final String method, final String template, final Handler handler) {
      this.method = method;
      this.segments = split(template);
      this.handler = handler;
    }

    /**
     * The {name} values of the path, or null when the path is not this route's.
     */
    Map<String, String> match(final String[] path) {
      if (path.length != segments.length) {
        return null;
      }
      Map<String, String> params = new HashMap<>();
      for (int i = 0; i < path.length; i++) {
        if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
          params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
        }
        else if (!segments[i].equals(path[i])) {
          return null;
        }
      }
      return params;
    }
  }

  private final List<Route> routes = new ArrayList<>();

  private final IqData data;

  Router(final IqData data) {
    this.data = data;
  }

  /**
   * Adds a route; {name} in the template matches one path segment, which the handler reads with
   * {@link Request#path(String)}.
   */
  public void add(final String method, final String template, final Handler handler) {
    routes.add(new Route(method, template, handler));
  }

  public void get(final String template, final Handler handler) {
    add("GET", template, handler);
  }

  public void post(final String template, final Handler handler) {
    add("POST", template, handler);
  }

  public void put(final String template, final Handler handler) {
    add("PUT", template, handler);
  }

  public void delete(final String template, final Handler handler) {
    add("DELETE", template, handler);
  }

  @Override
  public void handle(final HttpExchange exchange) throws IOException {
    Response response;
    try {
      response = dispatch(exchange);
    }
    catch (JsonProcessingException e) {
      response = Response.badRequest("Malformed JSON: " + e.getOriginalMessage());
    }
    catch (RuntimeException e) {
      response = Response.text(500, String.valueOf(e));
    }
    send(exchange, response);
  }

  private synchronized Response dispatch(final HttpExchange exchange) throws IOException {
    final String user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
    if (user == null) {
      exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"iq-server\"");
      return Response.text(401, "Unauthorized");
    }
    final String path = exchange.getRequestURI().getPath();
    final String method = exchange.getRequestMethod();
    if (path.startsWith("/rest/") && !"GET".equals(method) && !csrfTokenMatches(exchange)) {
      return Response.text(403, "CSRF token missing or wrong");
    }
    final String[] segments = split(path);
    boolean pathKnown = false;
    for (Route route : routes) {
      Map<String, String> params = route.match(segments);
      if (params != null) {
        pathKnown = true;
        if (route.method.equals(method)) {
          return route.handler.handle(new Request(exchange, params, user));
        }
      }
    }
    return pathKnown ? Response.text(405, "Method not allowed") : Response.notFound(path);
  }

  /**
   * The user name when the header holds basic credentials of a seeded user, null otherwise.
   */
  private String authenticate(final String authorization) {
    if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
      return null;
    }
    final String credentials;
    try {
      credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
    }
    catch (IllegalArgumentException e) {
      return null;
    }
    final int colon = credentials.indexOf(':');
    if (colon < 0) {
      return null;
    }
    final String username = credentials.substring(0, colon);
    return data.checkPassword(username, credentials.substring(colon + 1)) ? username : null;
  }

  private static boolean csrfTokenMatches(final HttpExchange exchange) {
    final String header = exchange.getRequestHeaders().getFirst("X-CSRF-TOKEN");
    final List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
    if (header == null || cookieHeaders == null) {
      return false;
    }
    for (String cookieHeader : cookieHeaders) {
      for (String part : cookieHeader.split(";")) {
        List<HttpCookie> cookies = HttpCookie.parse(part.trim());
        for (HttpCookie cookie : cookies) {
          if ("CLM-CSRF-TOKEN".equals(cookie.getName()) && header.equals(cookie.getValue())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private static void send(final HttpExchange exchange, final Response response) throws IOException {
    if (response.contentType != null) {
      exchange.getResponseHeaders().set("Content-Type", response.contentType);
    }
    final boolean empty = response.body.length == 0;
    exchange.sendResponseHeaders(response.status, empty ? -1 : response.body.length);
    if (!empty) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(response.body);
      }
    }
    exchange.close();
  }

  private static String[] split(final String path) {
    String trimmed = path.replaceAll("^/+|/+$", "");
    return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
  }
}
