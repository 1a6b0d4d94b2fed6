package com.telralix.insight.client.utils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;

/**
 * Sends the client's user agent and installation id in their own headers on every request, where
 * a proxy that rewrites User-Agent leaves them alone.
 */
public class HttpRequestExecutor
    extends org.apache.http.protocol.HttpRequestExecutor
{
  static final String USER_AGENT_HEADER = "X-CLM-Client-User-Agent";

  static final String INSTANCE_ID_HEADER = "X-CLM-Client-Instance-Id";

  private final String userAgent;

  public HttpRequestExecutor(final String userAgent) {
    this.userAgent = userAgent;
  }

  @Override
  public void preProcess(final HttpRequest request, final HttpProcessor processor, final HttpContext context)
      throws HttpException, IOException
  {
    if (userAgent != null) {
      request.setHeader(USER_AGENT_HEADER, userAgent);
    }
    request.setHeader(INSTANCE_ID_HEADER, InstanceIdProvider.getInstanceId());
    super.preProcess(request, processor, context);
  }
}
