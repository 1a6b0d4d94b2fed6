package com.telralix.insight.client.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HttpClientUtils {

  /**
   * 60 * 1000 ms = 1 minute.
   */
  private static final int DEFAULT_CONNECT_TIMEOUT = 60 * 1000;

  /**
   * 15 * 60 * 1000 ms = 15 minutes.
   */
  private static final int DEFAULT_SOCKET_TIMEOUT = 15 * 60 * 1000;

  static final String AUTH_SCHEME_ORDER_PROPERTY = "http.auth.schemeOrder";

  private static final Logger log = LoggerFactory.getLogger(HttpClientUtils.class);

  private HttpClientUtils() {}

  /**
   * Creates a HTTP context that preemptively authenticates to the target host.
   *
   * @param targetHost The target server for which to pre-emptively use the secured service,
   *            normally a public
   *            name such as `nexus.example`.
   */
  public static HttpContext createPreemptiveAuthContext(final HttpHost targetHost) {
    // Create AuthCache instance
    final AuthCache authCache = new InMemoryAuthCache();
    // Generate BASIC scheme object and add it to the local
    // auth cache
    final BasicScheme basicAuth = new BasicScheme();
    // Caching a BASIC scheme for the host makes HttpClient send credentials on the first request
    // instead of waiting for a 401 challenge.
    authCache.put(targetHost, basicAuth);

    // Add AuthCache to the execution context
    final HttpClientContext clientContext = HttpClientContext.create();
    clientContext.setAuthCache(authCache);
    return clientContext;
  }

  static List<String> getAuthSchemeOrder() {
    // E.g. "NTLM, Basic" gives [NTLM, Basic]. A leading separator yields one empty first element,
    // which remove("") drops; split already discards trailing empties.
    final String schemeOrderOverride = System.getProperty(AUTH_SCHEME_ORDER_PROPERTY, "");
    List<String> schemeOrder = new ArrayList<>(Arrays.asList(schemeOrderOverride.split("[\\s,]+")));
    schemeOrder.remove("");
    if (schemeOrder.isEmpty()) {
      // Null rather than an empty list so HttpClient keeps its own default scheme order.
      schemeOrder = null;
    }
    return schemeOrder;
  }

  public static HttpClientBuilder create(final Configuration request) {
    List<String> schemeOrder = getAuthSchemeOrder();

    final BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();

    RequestConfig.Builder requestConfigBuilder =
        RequestConfig.custom().setConnectTimeout(request.getConnectTimeout())
            .setSocketTimeout(request.getSocketTimeout()).setRedirectsEnabled(true)
            .setTargetPreferredAuthSchemes(schemeOrder).setProxyPreferredAuthSchemes(schemeOrder);

    SocketConfig socketConfig =
        SocketConfig.custom().setSoTimeout(request.getConnectTimeout()).build();

    // extractHost returns null for a URL without a host, such as a relative path; URI.create
    // itself throws on malformed syntax.
    final HttpHost targetHost = URIUtils.extractHost(URI.create(request.getServerUrl()));
    if (targetHost == null) {
      throw new IllegalArgumentException("Invalid URL: " + request.getServerUrl());
    }
    final Authentication serverAuth = request.getServerAuth();
    // Only a null username skips authentication; an empty one gets through and is replaced by the
    // "user.name" system property in setAuthentication.
    if (serverAuth != null && serverAuth.getUsername() != null) {
      setAuthentication(credentialsProvider, targetHost, serverAuth);
    }

    ProxyExcludeHostsRoutePlanner planner = null;
    final String proxyHost = request.getProxyHost();
    // A proxy is used only when a non-empty host is set; excluded hosts bypass it through the
    // route planner.
    if (proxyHost != null && !proxyHost.isEmpty()) {
      final HttpHost proxyHttpHost = new HttpHost(proxyHost, request.getProxyPort());
      planner = new ProxyExcludeHostsRoutePlanner(proxyHttpHost, request.getProxyExcludeHosts());

      final Authentication proxyAuth = request.getProxyAuth();
      if (proxyAuth != null && proxyAuth.getUsername() != null) {
        setAuthentication(credentialsProvider, proxyHttpHost, proxyAuth);
      }
    }

    HttpClientBuilder clientBuilder =
        HttpClientBuilder.create().setDefaultCredentialsProvider(credentialsProvider)
            .setDefaultRequestConfig(requestConfigBuilder.build())
            .setDefaultSocketConfig(socketConfig).setUserAgent(request.getUserAgent())
            .setRequestExecutor(new HttpRequestExecutor(request.getUserAgent()))
            .useSystemProperties();

    if (planner != null) {
      clientBuilder.setRoutePlanner(planner);
    }

    if (request.getPkiAuth() != null) {
      clientBuilder.setSSLContext(createSslContext(request.getPkiAuth()));
    }
    return clientBuilder;
  }

  /**
   * Loads the client certificate key material; on failure the warning is logged and the system
   * default context is returned, so requests proceed without a client certificate.
   */
  private static SSLContext createSslContext(final PkiAuthentication pkiAuthentication) {
    try {
      return SSLContexts.custom()
          .loadKeyMaterial(pkiAuthentication.getKeyStore(), pkiAuthentication.getKeyPassword())
          .build();
    } catch (GeneralSecurityException e) {
      log.warn("Failed to create SSL context.", e);
    }

    return SSLContexts.createSystemDefault();
  }

  /**
   * Reads the content of the HTTP entity of the given response and buffers it in memory.
   *
   * @param response The response to process, must not be {@code null}.
   * @return The input response, never {@code null}.
   * @throws IOException If the entity could not be cached.
   */
  public static HttpResponse cacheEntity(final HttpResponse response) throws IOException {
    HttpEntity entity = response.getEntity();

    if (entity != null) {
      // Fully buffers the body so it can be read more than once; chunking, encoding and content
      // type are copied, while the length comes from the byte array.
      ByteArrayEntity copy = new ByteArrayEntity(EntityUtils.toByteArray(entity));
      copy.setChunked(entity.isChunked());
      copy.setContentEncoding(entity.getContentEncoding());
      copy.setContentType(entity.getContentType());
      entity = copy;

      response.setEntity(entity);
    }

    return response;
  }

  private static void setAuthentication(final CredentialsProvider credentialsProvider,
      final HttpHost targetHost, final Authentication auth) {
    AuthScope scope;
    Credentials credentials;

    String username = auth.getUsername();
    if (username == null || username.isEmpty()) {
      username = System.getProperty("user.name");
    }
    char[] charPassword = auth.getPassword();
    final String password = (charPassword == null) ? "" : new String(charPassword);

    // Credentials are registered twice for the host and port: once for any scheme with the full
    // username, and once for NTLM only with the domain split off.
    scope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
    credentials = new UsernamePasswordCredentials(username, password);
    credentialsProvider.setCredentials(scope, credentials);

    final int backslash = username.indexOf('\\');
    String domain;
    if (backslash < 0) {
      domain = auth.getNtlmDomain();
      if (domain == null) {
        domain = guessNtmlDomain();
      }
    } else {
      domain = username.substring(0, backslash);
      username = username.substring(backslash + 1);
    }

    String workstation = auth.getNtlmWorkstation();
    if (workstation == null) {
      workstation = guessNtlmWorkstation();
    }

    scope = new AuthScope(targetHost.getHostName(), targetHost.getPort(), null, "NTLM");
    credentials = new NTCredentials(username, password, workstation, domain);
    credentialsProvider.setCredentials(scope, credentials);
  }

  private static String guessNtmlDomain() {
    // Falls back from the "http.auth.ntlm.domain" property to the USERDOMAIN variable, then to "".
    return safeNtlmString(System.getProperty("http.auth.ntlm.domain"),
        System.getenv("USERDOMAIN"));
  }

  /**
   * Falls back from the "http.auth.ntlm.host" property to the COMPUTERNAME variable, then to the
   * local host name, then to "".
   */
  private static String guessNtlmWorkstation() {
    String hostName = null;
    try {
      hostName = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      // Ignored
    }
    return safeNtlmString(System.getProperty("http.auth.ntlm.host"), System.getenv("COMPUTERNAME"),
        hostName);
  }

  /**
   * Returns the first non-null argument, so an empty string counts as a value; returns "" if all
   * are null.
   */
  private static String safeNtlmString(String... strings) {
    for (String string : strings) {
      if (string != null) {
        return string;
      }
    }

    return "";
  }

  /**
   * Factory of HTTP clients.
   *
   */
  public interface HttpClientProvider {

    /**
     * Creates a new HTTP client builder.
     *
     * @param request
     *            The configuration for the builder, must not be {@code null}.
     * @return The HTTP client builder, never {@code null}.
     */
    HttpClientBuilder create(final Configuration request);

  }

  /**
   * Describes configuration for an HTTP client.
   *
   */
  public static class Configuration {

    /**
     * The default HTTP client provider.
     * 
     */
    private static final HttpClientProvider DEFAULT_HTTP_CLIENT_PROVIDER =
        new HttpClientProvider() {
          @Override
          public HttpClientBuilder create(final Configuration request) {
            // The default provider simply delegates to the static factory method.
            return HttpClientUtils.create(request);
          }
        };

    /**
     * The URL to the Nexus server, must not be {@code null}.
     */
    private String serverUrl;

    /**
     * The admin URL of the Nexus server.
     */
    private String serverAdminUrl;

    /**
     * The credentials for on-premise authentication to the Nexus server, may be {@code null}.
     */
    private Authentication serverAuth;

    /**
     * The credentials for X509 SSL authentication to the Nexus server, may be {@code null}.
     */
    private PkiAuthentication pkiAuth;

    /**
     * The address of the HTTP proxy to use for the requests or {@code null} for direct access.
     */
    private String proxyHost;

    /**
     * Used when a proxy host is set without a port.
     */
    private int proxyPort = 80;

    /**
     * The hosts for which the proxy is bypassed.
     */
    private List<String> proxyExcludeHosts;

    /**
     * The credentials for proxy authentication, may be {@code null}.
     */
    private Authentication proxyAuth;

    private String userAgent;

    private HttpClientProvider httpClientProvider;

    private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;

    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    public Configuration() {
      httpClientProvider = DEFAULT_HTTP_CLIENT_PROVIDER;
    }

    public String getServerUrl() {
      return serverUrl;
    }

    public void setServerUrl(final String serverUrl) {
      this.serverUrl = serverUrl;
    }

    public void setServerAdminUrl(final String serverAdminUrl) {
      this.serverAdminUrl = serverAdminUrl;
    }

    /**
     * @return Returns the server authentication.
     */
    public Authentication getServerAuth() {
      return serverAuth;
    }

    /**
     * @param serverAuth The authentication for the Nexus server.
     */
    public void setServerAuth(final Authentication serverAuth) {
      this.serverAuth = serverAuth;
    }

    public void setPkiAuth(final PkiAuthentication pkiAuth) {
      this.pkiAuth = pkiAuth;
    }

    public PkiAuthentication getPkiAuth() {
      return pkiAuth;
    }

    public String getProxyHost() {
      return proxyHost;
    }

    public void setProxyHost(final String proxyHost) {
      this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
      return proxyPort;
    }

    public void setProxyPort(final int proxyPort) {
      this.proxyPort = proxyPort;
    }

    /**
     * Sets the proxy.
     *
     * @param proxy The proxy server in the form {@code host:port} or just {@code host},
     *            may be {@code null} if no explicit proxy has been provided.
     */
    public void setProxy(final String proxy) {
      // "proxy.example:3128" gives host "proxy.example" and port 3128; "proxy.example" or a
      // non-numeric port keeps port 80. Null or empty clears the host and resets the port to 80.
      String pHost = null;
      int pPort = 80;
      if (proxy != null && !proxy.isEmpty()) {
        int colon = proxy.lastIndexOf(':');
        if (colon < 0) {
          pHost = proxy;
        } else {
          pHost = proxy.substring(0, colon);
          try {
            pPort = Integer.parseInt(proxy.substring(colon + 1));
          } catch (final NumberFormatException ignored) {
          }
        }
      }
      setProxyHost(pHost);
      setProxyPort(pPort);
    }

    /**
     * Sets the list of hosts for which the proxy should be bypassed.
     *
     * @param proxyExcludeHosts The proxy bypass list
     */
    public void setProxyExcludeHosts(final List<String> proxyExcludeHosts) {
      this.proxyExcludeHosts = proxyExcludeHosts;
    }

    public List<String> getProxyExcludeHosts() {
      // Never null; an unset list reads as empty.
      return proxyExcludeHosts == null ? Collections.<String>emptyList() : proxyExcludeHosts;
    }

    /**
     * @return Returns the proxy authentication.
     */
    public Authentication getProxyAuth() {
      return proxyAuth;
    }

    /**
     * @param proxyAuth The authentication for the proxy server.
     */
    public void setProxyAuth(final Authentication proxyAuth) {
      this.proxyAuth = proxyAuth;
    }

    public String getUserAgent() {
      if (userAgent == null) {
        // Falls back to the default user agent until one is set.
        return UserAgentUtils.getDefaultUserAgent();
      }
      return userAgent;
    }

    public void setUserAgent(final String userAgent) {
      this.userAgent = userAgent;
    }

    public String getServerAdminUrl() {
      return serverAdminUrl;
    }

    public HttpClientProvider getHttpClientProvider() {
      return httpClientProvider;
    }

    /**
     * Sets the HTTP client factory to use.
     *
     * @param httpClientProvider The factory or {@code null} to fall back to the default factory.
     */
    public void setHttpClientProvider(final HttpClientProvider httpClientProvider) {
      this.httpClientProvider = httpClientProvider;
      // Null restores the default, so createClientBuilder never sees a null provider.
      if (this.httpClientProvider == null) {
        this.httpClientProvider = DEFAULT_HTTP_CLIENT_PROVIDER;
      }
    }

    public int getSocketTimeout() {
      return socketTimeout;
    }

    public void setSocketTimeout(final int socketTimeout) {
      this.socketTimeout = socketTimeout;
    }

    public int getConnectTimeout() {
      return connectTimeout;
    }

    public void setConnectTimeout(final int connectTimeout) {
      this.connectTimeout = connectTimeout;
    }

    /**
     * Creates a new HTTP client builder with the given configuration. The actual type of the
     * returned builder may be influenced by the HTTP client provider.
     *
     * @return The HTTP client builder, never {@code null}.
     */
    public HttpClientBuilder createClientBuilder() {
      return httpClientProvider.create(this);
    }
  }
}
