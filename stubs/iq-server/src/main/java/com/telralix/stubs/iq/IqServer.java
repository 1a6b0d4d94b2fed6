package com.telralix.stubs.iq;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import com.telralix.stubs.iq.api.ApplicationsApi;
import com.telralix.stubs.iq.api.ConfigurationApi;
import com.telralix.stubs.iq.api.EvaluationApi;
import com.telralix.stubs.iq.api.IdeApi;
import com.telralix.stubs.iq.api.LicenseThreatGroupsApi;
import com.telralix.stubs.iq.api.LicensesApi;
import com.telralix.stubs.iq.api.OrganizationsApi;
import com.telralix.stubs.iq.api.ProductApi;
import com.telralix.stubs.iq.api.SourceControlApi;

/**
 * Stand-in for the product's policy server (not part of this repository): an in-memory HTTP
 * server on loopback that serves the calls the repository's clients make, with the state seeded
 * from a JSON data file (iq-server-data.json beside these classes, or a file given on start).
 *
 * <pre>java -jar stubs/iq-server/target/iq-server-1.0.1-all.jar [port|0] [data.json]</pre>
 *
 * In a test: {@code try (IqServer server = IqServer.start(0)) { ... server.url() ... }}.
 */
public final class IqServer
    implements AutoCloseable
{
  /**
   * The API areas served; a new area is one {@link Api} class added here.
   */
  static final List<Api> APIS = List.of(
      new OrganizationsApi(),
      new LicensesApi(),
      new LicenseThreatGroupsApi(),
      new ProductApi(),
      new ApplicationsApi(),
      new ConfigurationApi(),
      new SourceControlApi(),
      new EvaluationApi(),
      new IdeApi());

  private final HttpServer server;

  private final IqData data;

  private IqServer(final HttpServer server, final IqData data) {
    this.server = server;
    this.data = data;
  }

  /**
   * Starts on 127.0.0.1 with the seed data beside the classes; port 0 takes a free port.
   */
  public static IqServer start(final int port) throws IOException {
    return start(port, null);
  }

  /**
   * Starts on 127.0.0.1 with the given data file, or the seed beside the classes when null.
   */
  public static IqServer start(final int port, final Path dataFile) throws IOException {
    IqData data = IqData.load(dataFile);
    Router router = new Router(data);
    for (Api api : APIS) {
      api.register(router, data);
    }
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", router);
    server.start();
    return new IqServer(server, data);
  }

  /**
   * The base URL, e.g. http://127.0.0.1:8070, without a trailing slash.
   */
  public String url() {
    return "http://127.0.0.1:" + port();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /**
   * The live state, for a test that looks at what the clients changed.
   */
  public IqData data() {
    return data;
  }

  public void stop() {
    server.stop(0);
  }

  @Override
  public void close() {
    stop();
  }

  public static void main(final String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
    Path dataFile = args.length > 1 ? Paths.get(args[1]) : null;
    IqServer server = start(port, dataFile);
    System.out.println("iq-server stand-in listening on " + server.url());
  }
}
