package com.telralix.stubs.scm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the source-control servers the clients of com.telralix.nexus.scm talk to (GitHub,
 * GitLab, Bitbucket Server and Cloud, Azure DevOps; none is part of this repository): an in-memory
 * HTTP server on loopback. Each provider's API is served under its own prefix:
 *
 * <pre>
 * /github           GitHub REST (and /github/graphql)    /gitlab/api/v4      GitLab
 * /bitbucket/rest   Bitbucket Server                     /bitbucket-cloud/2.0 Bitbucket Cloud
 * /azure            Azure DevOps                         /azure-vssps        Azure's profile service
 * </pre>
 *
 * A generic store does the work of most calls: a POST to a path creates an item there (with the
 * provider's ids, numbers, links and dates), GET, PUT, PATCH and DELETE act on a path or on an item
 * of a collection named by its id, number or name, and lists page as the provider pages them. The
 * provider classes add the special routes: diffs, rate limits, the current user, tokens' scopes,
 * GitHub's GraphQL queries answered from the stored pull requests and commits.
 *
 * Data is seeded through /_seed/PATH (PUT writes a document, POST adds an item, neither asks for
 * a token), e.g. {@code PUT /_seed/github/repos/o/r}. Tokens are registered as items of
 * /_seed/_tokens/PREFIX ({"token", "scopes", "user", "rateLimit"}): once a provider has one, calls
 * without a registered token get 401 and tokens without a write scope get 403 on changes.
 *
 * <pre>java -jar stubs/scm-server/target/scm-server-1.0.1-all.jar [port|0] [seed.json]</pre>
 */
public final class ScmServer
    implements AutoCloseable
{
  static final ObjectMapper JSON = new ObjectMapper();

  private static final String SEED = "_seed";

  private final Store store = new Store();

  private final Map<String, Provider> providers = new LinkedHashMap<>();

  /**
   * GitHub calls made per token, for its rate-limit headers.
   */
  private final Map<String, Integer> calls = new HashMap<>();

  private HttpServer server;

  private ScmServer() {
    for (Provider provider : List.of(new GitHub(store, this), new GitLab(store), new BitbucketServer(store),
        new BitbucketCloud(store), new Azure(store), new Azure.Vssps(store))) {
      providers.put(provider.prefix(), provider);
    }
  }

  /**
   * Starts on 127.0.0.1; port 0 takes a free port.
   */
  public static ScmServer start(final int port) throws IOException {
    ScmServer scm = new ScmServer();
    scm.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    scm.server.createContext("/", scm::handle);
    scm.server.start();
    return scm;
  }

  /**
   * The base URL, e.g. http://127.0.0.1:8090, without a trailing slash.
   */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /**
   * Writes a document at the path, as PUT /_seed/PATH does.
   */
  public void put(final String path, final String json) throws IOException {
    store.put(path, (ObjectNode) JSON.readTree(json));
  }

  /**
   * Adds an item to the collection at the path, as POST /_seed/PATH does.
   */
  public void add(final String collection, final String json) throws IOException {
    ObjectNode item = (ObjectNode) JSON.readTree(json);
    if (!item.has("id")) {
      item.put("id", store.nextId());
    }
    store.add(collection, item);
  }

  /**
   * The document or item at the path as JSON text, or null.
   */
  public String get(final String path) {
    ObjectNode item = store.find(path);
    return item == null ? null : item.toString();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(final HttpExchange exchange) throws IOException {
    Reply reply;
    try {
      reply = answer(exchange);
    }
    catch (RuntimeException e) {
      reply = Reply.error(500, e.toString());
    }
    byte[] body = reply.json != null ? JSON.writeValueAsBytes(reply.json)
        : reply.text != null ? reply.text.getBytes(StandardCharsets.UTF_8) : new byte[0];
    exchange.getResponseHeaders().add("Content-Type", reply.text != null ? "text/plain" : "application/json");
    reply.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
    exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
    exchange.close();
  }

  private Reply answer(final HttpExchange exchange) throws IOException {
    String body;
    try (InputStream in = exchange.getRequestBody()) {
      body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    JsonNode json = body.isBlank() ? null : JSON.readTree(body);
    String path = exchange.getRequestURI().getRawPath();
    Req req = new Req(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body, json,
        token(exchange), url());
    if (SEED.equals(req.prefix())) {
      return seed(req);
    }
    Provider provider = providers.get(req.prefix());
    if (provider == null) {
      return Reply.error(404, "Not Found");
    }
    Reply refused = authorize(provider, req);
    if (refused != null) {
      return refused;
    }
    Reply reply = provider.special(req);
    return reply != null ? reply : generic(provider, req);
  }

  private Reply seed(final Req req) throws IOException {
    String path = req.path.substring(SEED.length() + 1);
    if ("PUT".equals(req.method)) {
      put(path, req.body);
    }
    else {
      add(path, req.body);
    }
    return Reply.empty(204);
  }

  /**
   * Checks the token when the provider has registered tokens, and counts GitHub's calls.
   */
  private Reply authorize(final Provider provider, final Req req) {
    List<ObjectNode> tokens = store.list("/_tokens/" + provider.prefix());
    if (tokens != null && !tokens.isEmpty()) {
      req.tokenDocument = tokens.stream().filter(t -> t.path("token").asText().equals(req.token)).findFirst()
          .orElse(null);
      if (req.tokenDocument == null) {
        return Reply.error(401, "Bad credentials");
      }
      if (!"GET".equals(req.method) && !provider.canWrite(req.tokenDocument.path("scopes"))) {
        return Reply.error(403, "Resource not accessible by this token");
      }
    }
    return null;
  }

  /**
   * GitHub's rate-limit headers for the call being made; null when the limit is used up.
   */
  synchronized Map<String, String> countCall(final Req req) {
    int limit = req.tokenDocument != null ? req.tokenDocument.path("rateLimit").asInt(5000) : 5000;
    int used = calls.merge(String.valueOf(req.token), 1, Integer::sum);
    Map<String, String> headers = new LinkedHashMap<>();
    headers.put("X-RateLimit-Limit", String.valueOf(limit));
    headers.put("X-RateLimit-Remaining", String.valueOf(Math.max(0, limit - used)));
    headers.put("X-RateLimit-Used", String.valueOf(Math.min(used, limit)));
    headers.put("X-RateLimit-Reset", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
    return used > limit ? null : headers;
  }

  synchronized int callsMade(final String token) {
    return calls.getOrDefault(String.valueOf(token), 0);
  }

  Reply generic(final Provider provider, final Req req) {
    String parent = req.path.substring(0, req.path.lastIndexOf('/'));
    ObjectNode item = store.find(req.path);
    switch (req.method) {
      case "GET":
        if (item != null) {
          return Reply.json(200, item);
        }
        List<ObjectNode> items = store.list(req.path);
        if (items == null && store.list(parent) == null && store.find(parent) != null) {
          items = List.of();
        }
        return items == null ? Reply.error(404, "Not Found") : Reply.json(200, provider.list(req, items));
      case "POST":
        ObjectNode created = req.json instanceof ObjectNode ? (ObjectNode) req.json : Provider.object();
        Reply refused = provider.create(req, created);
        if (refused != null) {
          return refused;
        }
        store.add(req.path, created);
        return Reply.json(provider.createdStatus(), created);
      case "PUT":
        if (item != null) {
          item.setAll((ObjectNode) req.json);
          return Reply.json(200, item);
        }
        ObjectNode document = req.json instanceof ObjectNode ? (ObjectNode) req.json : Provider.object();
        store.put(req.path, document);
        return Reply.json(200, document);
      case "PATCH":
        if (item == null) {
          return Reply.error(404, "Not Found");
        }
        item.setAll((ObjectNode) req.json);
        return Reply.json(200, item);
      case "DELETE":
        return store.remove(req.path) ? Reply.empty(provider.deletedStatus()) : Reply.error(404, "Not Found");
      default:
        return Reply.error(405, "Method Not Allowed");
    }
  }

  /**
   * The token of the Authorization header ("token X", "Bearer X", or Basic's password) or of
   * GitLab's PRIVATE-TOKEN header.
   */
  private static String token(final HttpExchange exchange) {
    String privateToken = exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN");
    if (privateToken != null) {
      return privateToken;
    }
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization == null) {
      return null;
    }
    int space = authorization.indexOf(' ');
    String scheme = space < 0 ? "" : authorization.substring(0, space);
    String value = authorization.substring(space + 1).trim();
    if ("Basic".equalsIgnoreCase(scheme)) {
      String credentials = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
      return credentials.substring(credentials.indexOf(':') + 1);
    }
    return value;
  }

  /**
   * Seeds from a JSON file: {"put": {path: document}, "add": {collection path: [item, ...]}}.
   */
  public void seed(final Path file) throws IOException {
    JsonNode seed = JSON.readTree(file.toFile());
    for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("put").fields(); it.hasNext(); ) {
      Map.Entry<String, JsonNode> document = it.next();
      put(document.getKey(), document.getValue().toString());
    }
    for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("add").fields(); it.hasNext(); ) {
      Map.Entry<String, JsonNode> collection = it.next();
      for (JsonNode item : collection.getValue()) {
        add(collection.getKey(), item.toString());
      }
    }
  }

  public static void main(final String[] args) throws IOException {
    ScmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    if (args.length > 1) {
      server.seed(Paths.get(args[1]));
    }
    System.out.println("scm-server stand-in listening on " + server.url());
  }
}
