package com.telralix.insight.brain.client;

import com.telralix.insight.client.utils.AbstractClient;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.insight.json.store.JsonUtils;

import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

/**
 * Base of the clients that call the server's REST resources: requests are built with path() and
 * checked with verifyStatusCode().
 */
public abstract class AbstractRequestClient
    extends AbstractClient
{
  protected AbstractRequestClient(final HttpClientUtils.Configuration config) {
    super(config);
  }

  /**
   * The value as a JSON request body.
   */
  static ByteArrayEntity json(final Object value) throws IOException {
    return new ByteArrayEntity(JsonUtils.generate(value), ContentType.APPLICATION_JSON);
  }

  /**
   * The body of a 2xx answer parsed into the type; another status throws as verifyStatusCode() does.
   */
  protected <T> T parse(final Result result, final Class<T> type) throws IOException {
    verifyStatusCode(result);
    return JsonUtils.parse(result.text(), type);
  }
}
