/*
 * Unchecked exception for manifest update failures, optionally carrying the underlying cause.
 */
package com.telralix.nexus.iq.manifests;

public class ManifestUpdaterException extends RuntimeException
{
  public ManifestUpdaterException(String message) {
    super(message);
  }

  public ManifestUpdaterException(String message, Throwable cause) {
    super(message, cause);
  }
}
