/*
 * Unchecked exception for a malformed package URL, annotated to map to HTTP status 400.
 */
package com.telralix.insight.purl;

import com.telralix.insight.error.HttpStatusCode;

@HttpStatusCode(400)
public class InvalidPackageURLException
    extends RuntimeException
{
  public InvalidPackageURLException(final String message, final Throwable e) {
    super(message, e);
  }
}
