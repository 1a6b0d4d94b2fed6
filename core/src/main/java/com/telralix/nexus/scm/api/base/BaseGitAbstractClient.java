package com.telralix.nexus.scm.api.base;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.telralix.insight.client.utils.Authentication;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.insight.client.utils.UrlUtils;
import com.telralix.nexus.scm.api.RateLimitCapturer;
import com.telralix.nexus.scm.api.common.JsonUtils;
import com.telralix.nexus.scm.api.model.User;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP base of the source-control clients. Requests go to the configured server URL (the provider's
 * API root) through {@link #path(String...)}, or to an absolute URL the server handed out through
 * {@link #url(String)}. Each request passes {@link #prepareRequest(HttpRequest)}, where a provider
 * adds its authorization, and each response feeds the provider's {@link RateLimitCapturer}, keyed by
 * {@link #getApiClientId()} and the user the token belongs to.
 */
public abstract class BaseGitAbstractClient
{
  private static final Logger log = LoggerFactory.getLogger(BaseGitAbstractClient.class);

  /**
   * System property mapping hosts to other base URLs, "host=baseUrl" pairs separated by commas, for
   * example "api.bitbucket.org=http://127.0.0.1:8080/bitbucket-cloud". Requests to a mapped host go
   * to the base URL, followed by the original path. It points the cloud hosts the clients name
   * (Bitbucket cloud's API, Azure's profile service) at another machine.
   */
  public static final String HOST_REDIRECTS_PROPERTY = "telralix.scm.redirect";

  private static final String JSON = "application/json";

  /**
   * Time of the last delayed POST, shared by all clients, see {@link RequestBuilder#postWithDelay}.
   */
  private static long lastDelayedPost;

  protected final HttpClientUtils.Configuration config;

  protected final String token;

  /**
   * The configured server URL, the root every {@link #path(String...)} starts from.
   */
  protected final String apiUrl;

  private String userId;

  /**
   * The server is asked for the token's user once, whatever it answers.
   */
  private boolean userAsked;

  protected BaseGitAbstractClient(final HttpClientUtils.Configuration config, final String token) {
    this.config = config;
    this.token = token;
    this.apiUrl = config.getServerUrl();
  }

  /**
   * @return the name rate limits are recorded under.
   */
  protected abstract String getApiClientId();

  /**
   * Adds the provider's authorization and other headers.
   */
  protected void addExtraHeaders(final HttpRequest request) {
    // none by default: basic credentials come from the configuration
  }

  protected HttpRequest prepareRequest(final HttpRequest request) {
    addExtraHeaders(request);
    maybeAddContentType(request);
    return request;
  }

  /**
   * Requests with a body that say nothing of its type send JSON.
   */
  protected void maybeAddContentType(final HttpRequest request) {
    if (request instanceof HttpEntityEnclosingRequest && !request.containsHeader(HttpHeaders.CONTENT_TYPE)) {
      request.addHeader(HttpHeaders.CONTENT_TYPE, JSON);
    }
  }

  /**
   * @return the provider's user type the current-user response parses into, or null when the
   *         provider has none.
   */
  protected Class<? extends User> getScmUserType() {
    return null;
  }

  /**
   * Asks the server who the token belongs to; "user" under the API root by default.
   */
  protected Result getScmUserResult() throws IOException {
    return path("user").get(false);
  }

  /**
   * @return the capturer of the provider's rate-limit headers, or null when it sends none.
   */
  protected RateLimitCapturer getRateLimitCapturer() {
    return null;
  }

  /**
   * @return the application path in front of the API path of the server URL, for providers whose
   *         repository URLs carry one; null otherwise.
   */
  protected String extractContextFromApiUrl() {
    return null;
  }

  /**
   * The user id set for the client, or else the name of the user the token belongs to, asked once.
   * Null when the server cannot say.
   */
  public String getUserId() {
    if (userId == null && !userAsked && getScmUserType() != null) {
      userAsked = true;
      try {
        User user = getScmUser();
        if (user != null) {
          userId = user.getUsername();
        }
      }
      catch (IOException | RuntimeException e) {
        log.debug("{}: could not resolve the user of the token: {}", getApiClientId(), e.getMessage());
      }
    }
    return userId;
  }

  protected void setUserId(final String userId) {
    this.userId = userId;
  }

  protected User getScmUser() throws IOException {
    Result result = getScmUserResult();
    return result == null ? null : parseResult(result, getScmUserType(), false);
  }

  protected final RequestBuilder path(final String... paths) {
    return new RequestBuilder(UrlUtils.appendUrlPaths(apiUrl, paths));
  }

  /**
   * A request to an absolute URL, such as a next-page link.
   */
  protected final RequestBuilder url(final String absoluteUrl) {
    return new RequestBuilder(absoluteUrl);
  }

  protected <T> T parseResult(final Result result, final Class<T> type) throws IOException {
    return parseResult(result, type, true);
  }

  /**
   * @param recordRateLimit false for the calls made while the user is not known yet; the parse
   *                        itself records nothing.
   * @return the body parsed into the type, or null when it is empty.
   * @throws HttpResponseException when the status is not a success.
   */
  protected <T> T parseResult(final Result result, final Class<T> type, final boolean recordRateLimit)
      throws IOException
  {
    verifyStatusCode(result);
    String text = result.text();
    return StringUtils.isBlank(text) ? null : JsonUtils.parse(text, type);
  }

  protected <T> T parseResult(final Result result, final TypeReference<T> type) throws IOException {
    verifyStatusCode(result);
    String text = result.text();
    return StringUtils.isBlank(text) ? null : JsonUtils.parse(text, type);
  }

  /**
   * @return the body's JSON tree, or null when it is empty.
   */
  protected JsonNode parseResult(final Result result) throws IOException {
    verifyStatusCode(result);
    String text = result.text();
    return StringUtils.isBlank(text) ? null : JsonUtils.getRootNode(text);
  }

  /**
   * @throws HttpResponseException with the status, reason and body when the status is not 2xx.
   */
  protected void verifyStatusCode(final Result result) throws IOException {
    int status = result.status();
    if (status < 200 || status >= 300) {
      String body = result.text();
      String message = status + " " + StringUtils.defaultString(result.reason())
          + (StringUtils.isBlank(body) ? "" : ": " + body);
      log.debug("{} request failed: {}", getApiClientId(), message);
      throw new HttpResponseException(status, message);
    }
  }

  /**
   * The URL with its scheme, host and port replaced when {@link #HOST_REDIRECTS_PROPERTY} maps the
   * host.
   */
  static String redirect(final String url) {
    String property = System.getProperty(HOST_REDIRECTS_PROPERTY);
    if (StringUtils.isBlank(property)) {
      return url;
    }
    Map<String, String> redirects = new HashMap<>();
    for (String pair : property.split(",")) {
      String[] hostAndBase = pair.trim().split("=", 2);
      if (hostAndBase.length == 2) {
        redirects.put(hostAndBase[0].trim(), StringUtils.removeEnd(hostAndBase[1].trim(), "/"));
      }
    }
    URI uri = URI.create(url);
    String base = uri.getHost() == null ? null : redirects.get(uri.getHost());
    if (base == null) {
      return url;
    }
    return base + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
  }

  /**
   * The preemptive context of a request. The client holds the configuration's credentials for the
   * configured server's host; when {@link #HOST_REDIRECTS_PROPERTY} maps that host, a request to the
   * host it is mapped to carries the same credentials.
   */
  private HttpContext authContext(final HttpHost host) {
    HttpClientContext context = (HttpClientContext) HttpClientUtils.createPreemptiveAuthContext(host);
    String serverUrl = redirect(config.getServerUrl());
    Authentication serverAuth = config.getServerAuth();
    if (!serverUrl.equals(config.getServerUrl()) && host.equals(URIUtils.extractHost(URI.create(serverUrl)))
        && serverAuth != null && serverAuth.getUsername() != null) {
      CredentialsProvider credentials = new BasicCredentialsProvider();
      HttpClientUtils.setAuthentication(credentials, host, serverAuth);
      if (StringUtils.isNotEmpty(config.getProxyHost()) && config.getProxyAuth() != null
          && config.getProxyAuth().getUsername() != null) {
        HttpClientUtils.setAuthentication(credentials, new HttpHost(config.getProxyHost(), config.getProxyPort()),
            config.getProxyAuth());
      }
      context.setCredentialsProvider(credentials);
    }
    return context;
  }

  /**
   * One request: the URL, its query, then the method.
   */
  public final class RequestBuilder
  {
    private final String uri;

    private String query = "";

    RequestBuilder(final String uri) {
      this.uri = uri;
    }

    /**
     * Name/value pairs; a pair with an empty value is left out. Replaces an earlier query.
     */
    public RequestBuilder query(final String... params) {
      query = UrlUtils.appendQueryParams(params);
      return this;
    }

    public Result get() throws IOException {
      return get(true);
    }

    /**
     * @param recordRateLimit false for calls made before the user of the token is known.
     */
    public Result get(final boolean recordRateLimit) throws IOException {
      return execute(new HttpGet(uri()), recordRateLimit);
    }

    public Result post(final HttpEntity entity) throws IOException {
      return post(entity, true);
    }

    public Result post(final HttpEntity entity, final boolean recordRateLimit) throws IOException {
      return execute(withEntity(new HttpPost(uri()), entity), recordRateLimit);
    }

    /**
     * POSTs no sooner than delayMillis after the previous delayed POST of any client, so creating
     * requests stay spaced out.
     */
    public Result postWithDelay(final HttpEntity entity, final int delayMillis) throws IOException {
      synchronized (BaseGitAbstractClient.class) {
        long wait = lastDelayedPost + delayMillis - System.currentTimeMillis();
        if (lastDelayedPost > 0 && wait > 0) {
          try {
            Thread.sleep(wait);
          }
          catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting to post");
          }
        }
        lastDelayedPost = System.currentTimeMillis();
      }
      return post(entity);
    }

    public Result put(final HttpEntity entity) throws IOException {
      return execute(withEntity(new HttpPut(uri()), entity), true);
    }

    public Result patch(final HttpEntity entity) throws IOException {
      return execute(withEntity(new HttpPatch(uri()), entity), true);
    }

    public Result delete() throws IOException {
      return execute(new HttpDelete(uri()), true);
    }

    private HttpUriRequest withEntity(final HttpEntityEnclosingRequestBase request, final HttpEntity entity) {
      if (entity != null) {
        request.setEntity(entity);
      }
      return request;
    }

    private URI uri() {
      try {
        return new URI(redirect(uri + query)).parseServerAuthority();
      }
      catch (URISyntaxException e) {
        throw new IllegalArgumentException(e.getMessage(), e);
      }
    }

    private Result execute(final HttpUriRequest request, final boolean recordRateLimit) throws IOException {
      HttpHost host = URIUtils.extractHost(request.getURI());
      try (CloseableHttpClient client = config.createClientBuilder().build()) {
        HttpResponse response = client.execute(host, prepareRequest(request), authContext(host));
        Result result = new Result(HttpClientUtils.cacheEntity(response));
        RateLimitCapturer capturer = getRateLimitCapturer();
        if (recordRateLimit && capturer != null) {
          capturer.capture(result, getApiClientId(), getUserId());
        }
        return result;
      }
    }
  }
}
