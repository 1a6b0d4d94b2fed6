package com.telralix.insight.brain.api;

/**
 * Collection of SPDX media types that are either produced, or consumed.
 */
public final class SpdxMediaType {

  public static final String APPLICATION_SPDX_XML = "application/spdx+xml";

  public static final String APPLICATION_SPDX_JSON = "application/spdx+json";

  /**
   * Holds only constants; throwing here makes even reflective instantiation fail.
   */
  private SpdxMediaType() {
    throw new UnsupportedOperationException(getClass().getSimpleName() + " should not be instantiated.");
  }
}
