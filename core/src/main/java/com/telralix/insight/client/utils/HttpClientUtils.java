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
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link org.apache.http.client.HttpClient} utilities.
 *
 */
public final class HttpClientUtils
{
  /**
   * Milliseconds: 60_000 ms is one minute.
   */
  private static final int DEFAULT_CONNECT_TIMEOUT = 60_000;

  /**
   * Milliseconds: 15 * 1000 * 60 = 900,000 ms, which is fifteen minutes.
   */
  private static final int DEFAULT_SOCKET_TIMEOUT = 15 * 1000 * 60;

  /**
   * Names the auth schemes in preferred order, separated by commas and/or whitespace, for example
   * "NTLM, Basic".
   */
  static final String AUTH_SCHEME_ORDER_PROPERTY = "http.auth.schemeOrder";

  private static final Logger log = LoggerFactory.getLogger(HttpClientUtils.class);

  private HttpClientUtils() {
    // empty
  }

  /**
   * Create a new pre-emptive authenticating context for the given host.
   */
  public static HttpContext createPreemptiveAuthContext(final HttpHost host) {
    // Seeding the cache with a Basic scheme for this host makes HttpClient send credentials on the
    // first request instead of waiting for a 401 challenge.
    AuthCache authCache = new InMemoryAuthCache();
    BasicScheme basicAuth = new BasicScheme();
    authCache.put(host, basicAuth);
    HttpClientContext clientContext = HttpClientContext.create();
    clientContext.setAuthCache(authCache);
    return clientContext;
  }

  /**
   * Recover optional auth scheme order from System properties.
   *
   * @return Desired auth scheme order, or <code>null</code> else
   */
  static List<String> getAuthSchemeOrder() {
    String schemeOrderOverride = System.getProperty(AUTH_SCHEME_ORDER_PROPERTY, "");
    // Any run of commas and whitespace is one separator, so " NTLM,,Basic " splits to ["", "NTLM",
    // "Basic"]. The list is copied because the list from Arrays.asList cannot shrink.
    List<String> schemeOrder = new ArrayList<>(Arrays.asList(schemeOrderOverride.split("[\\s," + "]+")));
    // split drops trailing empties, so only a leading separator or an unset property leaves a "".
    // There is at most one, so a single remove is enough.
    schemeOrder.remove("");
    if (schemeOrder.isEmpty()) {
      // Null rather than an empty list, so RequestConfig keeps HttpClient's default scheme order.
      schemeOrder = null;
    }
    return schemeOrder;
  }

  /**
   * Create a new pre-configured {@link HttpClientBuilder} for the given configuration.
   */
  public static HttpClientBuilder create(final Configuration request) {
    // Re-configure auth scheme order based on optional System property
    List<String> schemeOrder = HttpClientUtils.getAuthSchemeOrder();

    // Default credentials provider and request configuration
    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
    // The same scheme order applies to both server and proxy challenges.
    RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
        .setConnectTimeout(request.getConnectTimeout()).setSocketTimeout(request.getSocketTimeout())
        .setRedirectsEnabled(request.isRedirectsEnabled()).setTargetPreferredAuthSchemes(schemeOrder)
        .setProxyPreferredAuthSchemes(schemeOrder);

    // Socket configuration
    SocketConfig socketConfig = SocketConfig.custom().setSoTimeout(request.getConnectTimeout()).build();

    // Setup server authentication
    HttpHost host = URIUtils.extractHost(URI.create(request.getServerUrl()));
    // URI.create already rejects malformed syntax. This catches well-formed URLs with no host
    // part, such as a relative path.
    if (host == null) {
      throw new IllegalArgumentException("Invalid URL: " + request.getServerUrl());
    }

    Authentication serverAuth = request.getServerAuth();
    // An empty username still passes here; setAuthentication replaces it with the process user.
    if (serverAuth != null && serverAuth.getUsername() != null) {
      setAuthentication(credentialsProvider, host, serverAuth);
    }

    // Setup proxy if it exists
    HttpRoutePlanner proxyExcludeRoutePlanner = null;
    String proxyHost = request.getProxyHost();
    // With no proxy host, no route planner is set, and routing falls back to the system-property
    // proxy settings enabled below.
    if (proxyHost != null && !proxyHost.isEmpty()) {
      HttpHost proxy = new HttpHost(proxyHost, request.getProxyPort());

      proxyExcludeRoutePlanner = new ProxyExcludeHostsRoutePlanner(proxy, request.getProxyExcludeHosts());

      // Setup proxy authentication
      Authentication proxyAuth = request.getProxyAuth();
      if (proxyAuth != null && proxyAuth.getUsername() != null) {
        // Proxy and server credentials share one provider and are told apart by the host and port
        // in their AuthScope.
        setAuthentication(credentialsProvider, proxy, proxyAuth);
      }
    }

    // Create HttpClient
    HttpClientBuilder builder = HttpClientBuilder.create().setDefaultCredentialsProvider(credentialsProvider)
        .setDefaultRequestConfig(requestConfigBuilder.build()).setDefaultSocketConfig(socketConfig)
        .setUserAgent(request.getUserAgent()).setRequestExecutor(new HttpRequestExecutor(request.getUserAgent()))
        .useSystemProperties(); // reads proxy from system properties;

    // An explicit route planner takes precedence over the system-property proxy routing from
    // useSystemProperties.
    if (proxyExcludeRoutePlanner != null) {
      builder.setRoutePlanner(proxyExcludeRoutePlanner);
    }

    // setup PKI authentication
    if (request.getPkiAuth() != null) {
      // Only key material for a client certificate is added; trust material stays at the JSSE
      // default.
      builder.setSSLContext(createSslContext(request.getPkiAuth()));
    }

    // Disable redirections
    if (!request.isRedirectsEnabled()) {
      // RequestConfig already disables redirects per request; this also removes the redirect
      // strategy from the client.
      builder.disableRedirectHandling();
    }

    return builder;
  }

  private static SSLContext createSslContext(final PkiAuthentication pkiAuthentication) {
    try {
      return SSLContexts.custom().loadKeyMaterial(pkiAuthentication.getKeyStore(), pkiAuthentication.getKeyPassword())
          .build();
    }
    catch (GeneralSecurityException e) {
      // A key store that cannot be loaded downgrades to the system default context, so the client
      // still works, only without a client certificate.
      log.warn("Failed to create SSL context.", e);
      return SSLContexts.createSystemDefault();
    }
  }

  /**
   * Replace the backing "recorded" content of the given response with a byte-array such that it can be read multiple
   * times.
   */
  public static HttpResponse cacheEntity(final HttpResponse response) throws IOException {
    HttpEntity entity = response.getEntity();
    if (entity != null) {
      // Buffers the whole body in memory and consumes the original stream, so the response must
      // not have been read yet.
      ByteArrayEntity copy = new ByteArrayEntity(EntityUtils.toByteArray(entity));
      // Chunking, encoding and type are copied so headers derived from the entity stay as they
      // were.
      copy.setChunked(entity.isChunked());
      copy.setContentEncoding(entity.getContentEncoding());
      copy.setContentType(entity.getContentType());
      response.setEntity(copy);
    }
    return response;
  }

  /**
   * Registers two credential sets for the same host and port: plain username/password for any
   * scheme, and NTCredentials for the NTLM scheme.
   */
  public static void setAuthentication(final CredentialsProvider credentialsProvider,
                                        final HttpHost host,
                                        final Authentication auth)
  {
    String username = auth.getUsername();
    if (username == null || username.isEmpty()) {
      // no user specified, attempt to be "nice" and use the process user (or at least try to)
      username = System.getProperty("user.name");
    }

    char[] charPassword = auth.getPassword();
    // A null password becomes "".
    String password = charPassword == null ? "" : new String(charPassword);

    // Set stored basic credentials
    AuthScope authScope = new AuthScope(host.getHostName(), host.getPort());
    // The any-scheme credentials keep the full username, including any "DOMAIN\" prefix.
    Credentials credentials = new UsernamePasswordCredentials(username, password);
    credentialsProvider.setCredentials(authScope, credentials);

    // Since we don't know why whether the server is using NTLM on REALM name we will setup both.
    // We can derive the REALM name from the username.

    // Domain\User based REALM name
    String domain;
    // "CORP\alice" gives domain "CORP" and NTLM user "alice". Only the first backslash splits.
    int backslash = username.indexOf('\\');
    if (backslash < 0) {
      // when no domain specified in username, use configured NTLM domain or resolve it
      domain = auth.getNtlmDomain();
      // Only null triggers the guess; an empty configured domain is used as is.
      if (domain == null) {
        domain = guessNtmlDomain();
      }
    } else {
      // use domain specified in username
      domain = username.substring(0, backslash);
      username = username.substring(backslash + 1);
    }

    String workstation = auth.getNtlmWorkstation();
    if (workstation == null) {
      workstation = guessNtlmWorkstation();
    }

    // This scope names the NTLM scheme, so it scores higher than the any-scheme scope above and
    // wins for NTLM challenges.
    authScope = new AuthScope(host.getHostName(), host.getPort(), null, "NTLM");
    credentials = new NTCredentials(username, password, workstation, domain);
    credentialsProvider.setCredentials(authScope, credentials);
  }

  /**
   * Guess windows domain.
   *
   * Allows override with system property "http.auth.ntlm.domain" or environment variable "USERDOMAIN", if neither are
   * set this defaults to the empty-string.
   */
  private static String guessNtmlDomain() {
    // The system property wins over the environment variable.
    return safeNtlmString(System.getProperty("http.auth.ntlm.domain"), System.getenv("USERDOMAIN"));
  }

  /**
   * Guess windows workstation.
   *
   * Allows override with system property "http.auth.ntlm.host" or environment variable "COMPUTERNAME". If neither are
   * set, this defaults the local host-name if possible other wise the empty-string.
   */
  private static String guessNtlmWorkstation() {
    String localHost = null;
    try {
      localHost = InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e) {
      // ignore
    }
    // Order of precedence: system property, then environment variable, then the resolved local
    // host name (skipped when null).
    return safeNtlmString(System.getProperty("http.auth.ntlm.host"), System.getenv("COMPUTERNAME"), localHost);
  }

  /**
   * Given a list of strings return the first non-null value, or the empty-string if none.
   */
  private static String safeNtlmString(final String... strings) {
    // Only null is skipped; an empty string is returned, so a property set to "" wins.
    for (String string : strings) {
      if (string != null) {
        return string;
      }
    }
    return "";
  }

  /**
   * HttpClient provider.
   *
   */
  public static interface HttpClientProvider
  {
    /**
     * Create a new {@link HttpClientBuilder} for the given configuration.
     */
    HttpClientBuilder create(final Configuration configuration);
  }

  /**
   * HttpClient configuration.
   *
   */
  public static class Configuration
  {
    private static final HttpClientProvider DEFAULT_HTTP_CLIENT_PROVIDER = HttpClientUtils::create;

    private String serverUrl;

    private String serverAdminUrl;

    private Authentication serverAuth;

    private PkiAuthentication pkiAuth;

    private String proxyHost;

    /**
     * Also the port setProxy falls back to when none is given or it does not parse.
     */
    private int proxyPort = 80;

    private List<String> proxyExcludeHosts;

    private Authentication proxyAuth;

    private String userAgent;

    /**
     * Never null; setHttpClientProvider turns null back into the default.
     */
    private HttpClientProvider httpClientProvider = DEFAULT_HTTP_CLIENT_PROVIDER;

    private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;

    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    private boolean redirectsEnabled = true;

    public String getServerUrl() {
      return serverUrl;
    }

    public void setServerUrl(final String serverUrl) {
      this.serverUrl = serverUrl;
    }

    public void setServerAdminUrl(final String serverAdminUrl) {
      this.serverAdminUrl = serverAdminUrl;
    }

    public Authentication getServerAuth() {
      return serverAuth;
    }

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
     * "proxyhost:3128" gives host "proxyhost" and port 3128. A port that does not parse leaves 80.
     * Null or empty input clears the host and resets the port to 80.
     */
    public void setProxy(final String proxy) {
      String pHost = null;
      int pPort = 80;

      if (proxy != null && !proxy.isEmpty()) {
        int colon = proxy.lastIndexOf(':');
        if (colon < 0) {
          pHost = proxy;
        }
        else {
          pHost = proxy.substring(0, colon);
          try {
            pPort = Integer.parseInt(proxy.substring(colon + 1));
          }
          catch (NumberFormatException ignore) {
            // ignore
          }
        }
      }

      setProxyHost(pHost);
      setProxyPort(pPort);
    }

    public void setProxyExcludeHosts(final List<String> proxyExcludeHosts) {
      this.proxyExcludeHosts = proxyExcludeHosts;
    }

    public List<String> getProxyExcludeHosts() {
      // Never null, which ProxyExcludeHostsRoutePlanner requires.
      return proxyExcludeHosts == null ? Collections.emptyList() : proxyExcludeHosts;
    }

    public Authentication getProxyAuth() {
      return proxyAuth;
    }

    public void setProxyAuth(final Authentication proxyAuth) {
      this.proxyAuth = proxyAuth;
    }

    public String getUserAgent() {
      if (userAgent == null) {
        // Resolved again on each call while no agent is set.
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

    public void setHttpClientProvider(final HttpClientProvider httpClientProvider) {
      this.httpClientProvider = httpClientProvider;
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

    public boolean isRedirectsEnabled() {
      return redirectsEnabled;
    }

    public void setRedirectsEnabled(final boolean redirectsEnabled) {
      this.redirectsEnabled = redirectsEnabled;
    }

    /**
     * Helper to create a HttpClient from this configuration.
     */
    public HttpClientBuilder createClientBuilder() {
      // Delegating to the provider lets callers replace how the builder is made while keeping this
      // configuration.
      return httpClientProvider.create(this);
    }
  }
}
