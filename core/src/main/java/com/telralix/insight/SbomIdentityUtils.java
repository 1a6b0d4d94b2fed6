package com.telralix.insight;

/**
 * Bounds the names and versions taken from SBOM and CPE data to the lengths a component identity
 * keeps.
 */
public final class SbomIdentityUtils
{
  public static final int MAX_NAME_LENGTH = 255;

  public static final int MAX_VERSION_LENGTH = 255;

  private SbomIdentityUtils() {
  }

  /**
   * The first MAX_NAME_LENGTH characters; null and shorter names are returned as they are.
   */
  public static String getTruncatedName(final String name) {
    return truncate(name, MAX_NAME_LENGTH);
  }

  public static String getTruncatedVersion(final String version) {
    return truncate(version, MAX_VERSION_LENGTH);
  }

  private static String truncate(final String value, final int maxLength) {
    return value == null || value.length() <= maxLength ? value : value.substring(0, maxLength);
  }
}
