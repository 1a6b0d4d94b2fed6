package com.telralix.insight.brain.client;

import com.telralix.insight.client.utils.AbstractClient;
import com.telralix.insight.client.utils.HttpClientUtils;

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
}
