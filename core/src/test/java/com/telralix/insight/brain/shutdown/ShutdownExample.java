package com.telralix.insight.brain.shutdown;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * The README's shutdown example. The filter's host is a JAX-RS server, which is not in the repository: here an
 * embedded Jersey 2 server on 127.0.0.1 plays it. The handler is bound for injection and the filter registered as the
 * host registers providers, beside one resource. Run it to see a request answered, the shutdown triggered, and the
 * same request answered 503.
 */
public final class ShutdownExample
    implements AutoCloseable
{
  private final HttpServer server;

  private ShutdownExample(final HttpServer server) {
    this.server = server;
  }

  /**
   * Starts the server on 127.0.0.1 at the given port (0 takes any free port).
   */
  public static ShutdownExample start(final ShutdownHandler shutdownHandler, final int port) throws IOException {
    final ResourceConfig config = new ResourceConfig()
        .register(new AbstractBinder()
        {
          @Override
          protected void configure() {
            bind(shutdownHandler).to(ShutdownHandler.class);
          }
        })
        .register(ShutdownContainerRequestFilter.class)
        .register(StatusResource.class);
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", ContainerFactory.createContainer(HttpHandler.class, config));
    server.start();
    return new ShutdownExample(server);
  }

  public URI uri(final String path) {
    return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/" + path);
  }

  @Override
  public void close() {
    server.stop(0);
  }

  /**
   * A resource behind the filter.
   */
  @Path("status")
  public static class StatusResource
  {
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    public String status() {
      return "up";
    }
  }

  public static void main(final String[] args) throws Exception {
    final ShutdownHandler shutdownHandler = new ShutdownHandler();
    try (ShutdownExample example = start(shutdownHandler, args.length > 0 ? Integer.parseInt(args[0]) : 0)) {
      final HttpClient client = HttpClient.newHttpClient();
      final HttpRequest request = HttpRequest.newBuilder(example.uri("status")).build();
      HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
      System.out.println("GET " + request.uri() + " -> " + response.statusCode() + " " + response.body());
      shutdownHandler.shutdown();
      System.out.println("shutdown triggered");
      response = client.send(request, HttpResponse.BodyHandlers.ofString());
      System.out.println("GET " + request.uri() + " -> " + response.statusCode());
    }
  }
}
