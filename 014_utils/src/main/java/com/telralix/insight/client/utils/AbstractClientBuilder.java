package com.telralix.insight.client.utils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * Base class for low level clients to communicate with the server.
 */
public abstract class AbstractClientBuilder<R extends Result> {

  /**
   * Read once at class load. Any value other than "true" (case-insensitive) stops the
   * Accept-Encoding header from being sent.
   */
  static final boolean GZIP = Boolean.parseBoolean(System.getProperty("insight.client.accept.gzip", "true"));

  /** Client configuration. */
  final HttpClientUtils.Configuration config;

  protected AbstractClientBuilder(final HttpClientUtils.Configuration config) {
    this.config = config;
  }

  /**
   * Creates a request based on given path, resolved against server URL.
   */
  protected final RequestBuilder path(final String... path) {
    return new RequestBuilder(UrlUtils.appendUrlPaths(config.getServerUrl(), path));
  }

  /**
   * Creates a request based on given path, resolved against server Admin URL.
   */
  protected final RequestBuilder adminPath(final String... path) {
    return new RequestBuilder(UrlUtils.appendUrlPaths(config.getServerAdminUrl(), path));
  }

  /**
   * Hook to allow customization of request before it is executed.
   * Override if needed.
   */
  protected HttpRequest prepare(final HttpRequest request) {
    return request;
  }

  /**
   * Build a response wrapper for a given response. Override so that all results returned can be of your desired type.
   */
  protected abstract R result(final HttpResponse response);

  /**
   * A buildable request.
   */
  public final class RequestBuilder {

    private final String uri;

    private String query = "";

    /**
     * -1 keeps the client's retry handler. 0 or more replaces it, and 0 means no retries.
     */
    private int retries = -1;

    /**
     * -1 keeps the client's default timeouts. 0 or more sets both connect and socket timeouts in
     * milliseconds, and 0 means no timeout.
     */
    private int timeout = -1;

    RequestBuilder(final String uri) {
      this.uri = uri;
    }

    /**
     * Replaces any earlier query instead of adding to it. Pairs with a null or empty value are
     * left out.
     */
    public RequestBuilder query(final String... params) {
      query = UrlUtils.appendQueryParams(params);
      return this;
    }

    public RequestBuilder retries(final int num) {
      this.retries = num;
      return this;
    }

    public RequestBuilder timeout(final int millis) {
      this.timeout = millis;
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

    /**
     * The query is either empty or starts with '?', so plain concatenation is enough.
     * parseServerAuthority rejects an authority that is not a valid host and port, and that
     * failure surfaces as IllegalArgumentException.
     */
    private URI uri() {
      try {
        return new URI(uri + query).parseServerAuthority();
      }
      catch (URISyntaxException e) {
        throw new IllegalArgumentException(e.getMessage(), e);
      }
    }

    /**
     * A new client is built and closed for each call, so the retry and timeout settings apply only
     * to this request.
     */
    private final R execute(final HttpUriRequest request) throws IOException {
      final HttpClientBuilder clientBuilder = config.createClientBuilder();
      // decode gzip/deflate encoded response content
      clientBuilder.addInterceptorFirst(new ResponseContentEncoding());

      if (retries >= 0) {
        // false: a request that was already fully sent is not retried.
        clientBuilder.setRetryHandler(new DefaultHttpRequestRetryHandler(retries, false));
      }

      if (timeout >= 0) {
        final RequestConfig requestConfig = RequestConfig.custom()
            .setConnectTimeout(timeout)
            .setSocketTimeout(timeout)
            .build();

        // Only HttpRequestBase carries a per-request config. Every request built in this class is
        // one.
        if (request instanceof HttpRequestBase) {
          ((HttpRequestBase) request).setConfig(requestConfig);
        }
      }

      if (GZIP) {
        request.setHeader(HttpHeaders.ACCEPT_ENCODING, "gzip,deflate");
      }

      final CloseableHttpClient client = clientBuilder.build();
      try {
        // no keep-alive, the client is closed after this request
        request.setHeader(HttpHeaders.CONNECTION, "Close");

        // context will provide pre-emptive auth
        final HttpHost host = URIUtils.extractHost(request.getURI());
        // A fresh context for each call, so cached auth state never passes between requests.
        final HttpContext auth = HttpClientUtils.createPreemptiveAuthContext(host);
        final HttpResponse response = client.execute(host, prepare(request), auth);
        // buffer the entity so it stays readable after the client is closed
        return result(HttpClientUtils.cacheEntity(response));
      }
      finally {
        // Runs even when execute throws. On success the entity was already buffered, so closing
        // loses no data.
        client.close();
      }
    }
  }

}
