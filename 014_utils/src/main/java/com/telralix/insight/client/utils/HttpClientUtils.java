/*
 * Builds Apache HttpClient builders from a mutable Configuration and supplies the helpers that
 * AbstractClientBuilder uses around each request. Configuration.createClientBuilder passes itself
 * to its HttpClientProvider. The default provider calls create, which turns the server URL,
 * optional proxy, credentials and user agent into a builder with default timeouts and an auth
 * scheme order. For each request the caller adds a preemptive Basic auth context from
 * createPreemptiveAuthContext. After execution it passes the response through cacheEntity, so the
 * body can still be read once the client is closed.
 */
package com.telralix.insight.client.utils;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;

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
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HttpClient helpers.
 */
public final class HttpClientUtils
{
  private HttpClientUtils() {
    // empty
  }

  /**
   * Replaceable factory for the client builder; it receives the whole Configuration, so an
   * implementation can read every setting.
   */
  public interface HttpClientProvider
  {
    HttpClientBuilder create(Configuration config);
  }

  public static class Configuration
  {

    /**
     * Delegates to the static create method, so a Configuration without a custom provider gets the
     * proxy, credential and timeout setup below.
     */
    private static final HttpClientProvider DEFAULT_HTTP_CLIENT_PROVIDER = new HttpClientProvider()
    {
      @Override
      public HttpClientBuilder create(final Configuration config) {
        return HttpClientUtils.create(config);
      }
    };

    private String serverUrl;

    private String serverAdminUrl;

    private Authentication serverAuth;

    private String proxyHost;

    private int proxyPort = 80;

    private Authentication proxyAuth;

    private String userAgent;

    private HttpClientProvider httpClientProvider = DEFAULT_HTTP_CLIENT_PROVIDER;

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
     * Splits "host:port" at the last colon, so "gateway:8080" gives host "gateway" and port 8080;
     * "gateway" alone, or a port that does not parse, keeps port 80.
     */
    public void setProxy(final String proxy) {
      String pHost = null;
      int pPort = 80;
      if (proxy != null && proxy.length() > 0) {
        final int colon = proxy.lastIndexOf(':');
        if (colon < 0) {
          pHost = proxy;
        }
        else {
          pHost = proxy.substring(0, colon);
          try {
            pPort = Integer.parseInt(proxy.substring(colon + 1));
          }
          catch (final NumberFormatException e) {
            // parse fail, use default port
          }
        }
      }
      // Both setters run even for null or empty input, so setProxy(null) clears an earlier proxy
      // host and resets the port to 80.
      setProxyHost(pHost);
      setProxyPort(pPort);
    }

    public Authentication getProxyAuth() {
      return proxyAuth;
    }

    public void setProxyAuth(final Authentication proxyAuth) {
      this.proxyAuth = proxyAuth;
    }

    public String getUserAgent() {
      // Without an explicit value the default is rebuilt on each call, which reads the client
      // properties resource again through UserAgentUtils.
      if (userAgent == null) {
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
      // A null argument falls back to the default provider, so createClientBuilder still has a
      // provider to call.
      if (this.httpClientProvider == null) {
        this.httpClientProvider = DEFAULT_HTTP_CLIENT_PROVIDER;
      }
    }

    public HttpClientBuilder createClientBuilder() {
      return httpClientProvider.create(this);
    }
  }

  /**
   * 60 seconds, that is 60000 ms; a timeout set through AbstractClientBuilder replaces both this
   * and the socket timeout for that one request.
   */
  private static final int DEFAULT_CONNECT_TIMEOUT = (int) MILLISECONDS.convert(60L, SECONDS); // 60s

  /**
   * 15 minutes, that is 900000 ms of allowed inactivity while waiting for data.
   */
  private static final int DEFAULT_SOCKET_TIMEOUT = (int) MILLISECONDS.convert(15L, MINUTES); // 15m

  /** Create pre-emptive BASIC auth context for the client. */
  public static HttpContext createPreemptiveAuthContext(final HttpHost host) {
    // Caching a BasicScheme for the host makes the client send the Authorization header on the
    // first request instead of waiting for a 401 challenge; the username and password still come
    // from the builder's credentials provider.
    final AuthCache auth = new BasicAuthCache();
    final BasicScheme basic = new BasicScheme();
    auth.put(host, basic);

    final HttpClientContext ctx = HttpClientContext.create();
    ctx.setAuthCache(auth);
    return ctx;
  }

  public static HttpClientBuilder create(final Configuration request) {

    // When a server or proxy offers several schemes, NTLM is tried first and Basic last.
    final Collection<String> schemeOrder = Arrays.asList("ntlm", "negotiate", "digest", "basic");

    final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();

    final RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
        .setConnectTimeout(DEFAULT_CONNECT_TIMEOUT)
        .setSocketTimeout(DEFAULT_SOCKET_TIMEOUT)
        .setRedirectsEnabled(true)
        .setTargetPreferredAuthSchemes(schemeOrder)
        .setProxyPreferredAuthSchemes(schemeOrder);

    final HttpHost host = URIUtils.extractHost(URI.create(request.getServerUrl()));
    // extractHost yields null for a URL that has no host part, such as a relative path.
    if (host == null) {
      throw new IllegalArgumentException("Invalid URL: " + request.getServerUrl());
    }

    // server auth info
    final Authentication serverAuth = request.getServerAuth();
    // An empty username still passes this check; setAuthentication then substitutes the user.name
    // system property.
    if (serverAuth != null && serverAuth.getUsername() != null) {
      setAuthentication(credentialsProvider, host, serverAuth);
    }

    // setup proxy on demand
    final String proxyHost = request.getProxyHost();
    if (proxyHost != null && proxyHost.length() > 0) {
      // proxy credentials if given
      final HttpHost proxy = new HttpHost(proxyHost, request.getProxyPort());
      requestConfigBuilder.setProxy(proxy);
      final Authentication proxyAuth = request.getProxyAuth();
      if (proxyAuth != null && proxyAuth.getUsername() != null) {
        // Proxy credentials are keyed to the proxy's host and port, separate from the server
        // entry.
        setAuthentication(credentialsProvider, proxy, proxyAuth);
      }
    }

    return HttpClientBuilder.create()
        .setDefaultCredentialsProvider(credentialsProvider)
        .setDefaultRequestConfig(requestConfigBuilder.build())
        .setUserAgent(request.getUserAgent())
        // request executor that also applies the user agent
        .setRequestExecutor(new HttpRequestExecutor(request.getUserAgent()));
  }

  /** Materialize response entity if any. */
  public static HttpResponse cacheEntity(final HttpResponse response) throws IOException {
    // Reads the whole body into memory and swaps in a byte-array copy. The copy keeps the chunked
    // flag, content encoding and content type, so the response stays readable after the client and
    // its connection are closed. A response without a body is returned unchanged.
    final HttpEntity entity = response.getEntity();
    if (entity != null) {
      final ByteArrayEntity copy = new ByteArrayEntity(EntityUtils.toByteArray(entity));
      copy.setChunked(entity.isChunked());
      copy.setContentEncoding(entity.getContentEncoding());
      copy.setContentType(entity.getContentType());
      response.setEntity(copy);
    }
    return response;
  }

  /**
   * Registers the same password twice for the host and port. The first entry is plain credentials
   * for any scheme; the second is NTCredentials scoped to the ntlm scheme, which the provider
   * picks as the closer match for NTLM challenges. An empty username becomes user.name, and a null
   * password becomes "".
   */
  private static void setAuthentication(final CredentialsProvider credentialsProvider, final HttpHost host, final Authentication auth) {
    String username = auth.getUsername();
    if (username == null || username.length() <= 0) {
      username = System.getProperty("user.name");
    }
    final char[] charPassword = auth.getPassword();
    final String password = charPassword == null ? "" : new String(charPassword);

    // register default credentials
    AuthScope authScope = new AuthScope(host.getHostName(), host.getPort());
    Credentials credentials = new UsernamePasswordCredentials(username, password);
    credentialsProvider.setCredentials(authScope, credentials);

    // register NTLM credentials
    String domain = null;

    final int backslash = username.indexOf('\\');
    if (backslash < 0) {
      // Without a backslash, the domain comes from the authentication, then the
      // http.auth.ntlm.domain property, then the USERDOMAIN variable, and otherwise "".
      domain = auth.getNtlmDomain();
      if (domain == null) {
        domain = guessNtmlDomain();
      }
    }
    else {
      domain = username.substring(0, backslash);
      username = username.substring(backslash + 1);
    }

    // Workstation order is the authentication value, the http.auth.ntlm.host property, the
    // COMPUTERNAME variable, the local host name, and otherwise "".
    String workstation = auth.getNtlmWorkstation();
    if (workstation == null) {
      workstation = guessNtlmWorkstation();
    }

    authScope = new AuthScope(host.getHostName(), host.getPort(), null, "ntlm");
    credentials = new NTCredentials(username, password, workstation, domain);
    credentialsProvider.setCredentials(authScope, credentials);
  }

  private static String guessNtmlDomain() {
    return safeNtlmString(System.getProperty("http.auth.ntlm.domain"), System.getenv("USERDOMAIN"));
  }

  private static String guessNtlmWorkstation() {
    String localHost = null;
    try {
      localHost = InetAddress.getLocalHost().getHostName();
    }
    catch (final UnknownHostException e) {
      // leave it null
    }
    return safeNtlmString(System.getProperty("http.auth.ntlm.host"), System.getenv("COMPUTERNAME"), localHost);
  }

  /**
   * Returns the first non-null argument even if it is empty, and "" when all are null, so
   * NTCredentials never gets a null domain or workstation.
   */
  private static String safeNtlmString(final String... strings) {
    for (final String string : strings) {
      if (string != null) {
        return string;
      }
    }
    return "";
  }

}
