/*
 * Builds and sends HTTP requests to a configured server and turns each response into a result type
 * chosen by the subclass. A subclass calls path or adminPath to get a RequestBuilder rooted at the
 * normal or the admin server URL. It may then set query, retries and timeout, and finishes with
 * get, post, put or delete. Each call builds a fresh HTTP client from the shared configuration and
 * attaches a CSRF header and a matching cookie. The subclass can adjust the request through
 * prepare, and the response is handed to result.
 */
package com.telralix.insight.client.utils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClientBuilder<R extends Result>
{
  /**
   * Uses getClass so that log lines carry the name of the concrete subclass.
   */
  private final Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Read once at class load. When the property is unset it defaults to "true"; any value other
   * than "true" (ignoring case) turns the Accept-Encoding header off.
   */
  static final boolean GZIP = Boolean.parseBoolean(System.getProperty("insight.client.accept.gzip", "true"));

  /**
   * The same value is sent both as the request header and as the cookie value in execute.
   */
  private static final String CSRF_TOKEN = "CSRF-REQUEST-TOKEN";
  
  final HttpClientUtils.Configuration config;

  protected AbstractClientBuilder(final HttpClientUtils.Configuration config) {
    this.config = config;
  }

  protected final RequestBuilder path(final String... paths) {
    return new RequestBuilder(UrlUtils.appendUrlPaths(config.getServerUrl(), paths));
  }

  protected final RequestBuilder adminPath(final String... paths) {
    return new RequestBuilder(UrlUtils.appendUrlPaths(config.getServerAdminUrl(), paths));
  }

  /**
   * Hook run on every request just before it is sent, after all headers and per-request config are
   * set; the default passes the request through unchanged.
   */
  protected HttpRequest prepare(final HttpRequest request) {
    return request;
  }

  protected abstract R result(HttpResponse response);

  public final class RequestBuilder
  {
    private final String uri;

    /**
     * Stays empty until query is called, so uri() then uses the base URI alone; each query call
     * replaces the earlier value rather than adding to it.
     */
    private String query = "";

    /**
     * -1 keeps whatever retry handling the configured client builder already has; execute
     * overrides it only for values of zero or more.
     */
    private int retries = -1;

    /**
     * Milliseconds, used as both the connect and the socket timeout; -1 leaves the client defaults
     * in place.
     */
    private int timeout = -1;

    RequestBuilder(final String uri) {
      this.uri = uri;
    }

    public RequestBuilder query(final String... params) {
      query = UrlUtils.appendQueryParams(params);
      return this;
    }

    public RequestBuilder retries(final int num) {
      retries = num;
      return this;
    }

    public RequestBuilder timeout(final int millis) {
      timeout = millis;
      return this;
    }

    public R get() throws IOException {
      return execute(new HttpGet(uri()));
    }

    public R post(final HttpEntity entity) throws IOException {
      final HttpPost post = new HttpPost(uri());
      post.setEntity(entity);
      return execute(post);
    }

    public R put(final HttpEntity entity) throws IOException {
      final HttpPut put = new HttpPut(uri());
      put.setEntity(entity);
      return execute(put);
    }

    public R delete() throws IOException {
      return execute(new HttpDelete(uri()));
    }

    private URI uri() {
      try {
        // parseServerAuthority makes a host that cannot be read as a server authority fail here
        // with URISyntaxException, which reaches callers as an unchecked IllegalArgumentException.
        return new URI(uri + query).parseServerAuthority();
      }
      catch (final URISyntaxException e) {
        throw new IllegalArgumentException(e.getMessage(), e);
      }
    }

    /**
     * Execute a request and return the result
     */
    private R execute(final HttpUriRequest request) throws IOException {
      final long start = System.currentTimeMillis();
      request.addHeader("X-CSRF-TOKEN", CSRF_TOKEN);
      // A new store is created for each request, so cookies never carry over between calls.
      CookieStore cookieStore = new BasicCookieStore();
      addCsrfTokenCookie(cookieStore, request.getURI().getHost());
      log.debug("Making external request: {}", request);

      HttpClientBuilder clientBuilder = config.createClientBuilder();
      clientBuilder.setDefaultCookieStore(cookieStore);
      // add interceptor to transparently decompress content if it was GZIP encoded
      clientBuilder.addInterceptorFirst(new ResponseContentEncoding());

      if (retries >= 0) {
        // false tells the handler not to retry a request whose body was already fully sent; for
        // example, retries(2) allows up to two retries of a request that failed before sending
        // completed.
        clientBuilder.setRetryHandler(new DefaultHttpRequestRetryHandler(retries, false));
      }

      if (timeout >= 0) {
        final RequestConfig requestConfig = RequestConfig.custom()
            .setConnectTimeout(timeout)
            .setSocketTimeout(timeout)
            .build();
        // the timeout is applied per request
        if (request instanceof HttpRequestBase) {
          // Each of get, post, put and delete creates an HttpRequestBase, so the cast holds for
          // every request built here.
          HttpRequestBase httpRequest = (HttpRequestBase) request;
          httpRequest.setConfig(requestConfig);
        }
      }

      if (GZIP) {
        request.setHeader("Accept-Encoding", "gzip,deflate");
      }

      // The client built for this one request is closed when the block exits, whether execute
      // returns or throws.
      try (final CloseableHttpClient client = clientBuilder.build()) {
        // Asks the server to close the connection after the response, which matches a client that
        // lives for a single request.
        request.setHeader("Connection", "Close");

        HttpHost host = URIUtils.extractHost(request.getURI());
        HttpContext context = HttpClientUtils.createPreemptiveAuthContext(host);
        final HttpResponse response = client.execute(host, prepare(request), context);
        // result runs inside the try, so it runs before the client is closed, and it receives the
        // response after HttpClientUtils.cacheEntity has processed it.
        return result(HttpClientUtils.cacheEntity(response));
      }
      catch (UnknownHostException e) {
        // rethrow with a clearer message, keeping the original stack trace
        UnknownHostException improvedException = new UnknownHostException("Unknown host: " + e.getMessage());
        // The new exception carries no cause, so the copied stack trace is the only link to where
        // the lookup failed.
        improvedException.setStackTrace(e.getStackTrace());
        throw improvedException;
      }
      finally {
        // Runs on success and on failure alike, so the elapsed time is logged even when execute
        // throws.
        log.debug("Completed external request: {} in {} ms", request, (System.currentTimeMillis() - start));
      }
    }

    /**
     * Scoping the cookie to the request's host and to path "/" makes the cookie store send it with
     * this request.
     */
    private void addCsrfTokenCookie(CookieStore cookieStore, String domain) {
      BasicClientCookie cookie = new BasicClientCookie("CLM-CSRF-TOKEN", CSRF_TOKEN);
      cookie.setPath("/");
      cookie.setDomain(domain);
      cookieStore.addCookie(cookie);
    }
  }
}
