package com.telralix.nexus.iq.manifests;

/**
 * Unchecked, so a parser can report a file it cannot read or turn into a syntax tree without
 * declaring it.
 */
public class ManifestParserException extends RuntimeException
{
  public ManifestParserException(String message, Throwable cause) {
    super(message, cause);
  }
}
