package com.telralix.data.ecosystem.versions;

/**
 * Thrown when a version or version range string cannot be parsed for its ecosystem.
 */
public class VersionFormatException
    extends RuntimeException
{
  public VersionFormatException(final String message) {
    super(message);
  }

  public VersionFormatException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public VersionFormatException(final Throwable cause) {
    super(cause);
  }
}
