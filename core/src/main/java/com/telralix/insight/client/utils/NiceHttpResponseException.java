/*
 * An `HttpResponseException` built from a `Result`'s status and reason whose `getMessage()`
 * returns the `Result`'s message instead of the superclass text.
 */
package com.telralix.insight.client.utils;

import org.apache.http.client.HttpResponseException;

/**
 * An exception that simply exposes a reasonable {@link #getMessage()} value.
 *
 */
class NiceHttpResponseException
    extends HttpResponseException
{
  private static final long serialVersionUID = -6450161415360702245L;

  private final String message;

  public NiceHttpResponseException(final Result result) {
    super(result.status(), result.reason());
    this.message = result.message();
  }

  @Override
  public String getMessage() {
    return message;
  }
}
