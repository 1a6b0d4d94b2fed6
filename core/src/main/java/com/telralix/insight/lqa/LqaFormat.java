package com.telralix.insight.lqa;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps an LQA identifier format to its repository format, with lookups in both directions.
 */
public enum LqaFormat {

  /**
   * Debian LQA support.
   */
  DEBIAN("deb", "apt");

  private static final Map<String, LqaFormat> LQA_SUPPORTED_FORMATS = new LinkedHashMap<>();

  private static final Map<String, LqaFormat> REPOSITORY_SUPPORTED_FORMATS = new LinkedHashMap<>();

  /**
   * LQA component identifier format value.
   */
  public final String format;

  /**
   * Repository format value.
   */
  public final String repositoryFormat;

  LqaFormat(final String format, final String repositoryFormat) {
    this.format = format;
    this.repositoryFormat = repositoryFormat;
  }

  static {
    // Runs after all constants exist. If two constants shared a format string, the later one would
    // replace the earlier in the map.
    for (LqaFormat value: values()) {
      LQA_SUPPORTED_FORMATS.put(value.format, value);
      REPOSITORY_SUPPORTED_FORMATS.put(value.repositoryFormat, value);
    }
  }

  /**
   * A null or unknown format gives false.
   */
  public static boolean isLqaFormat(final String format) {
    return getByLqaFormat(format) != null ? true : false;
  }

  /**
   * Check if the component's repository format is lqa supported
   * @param format
   * @return true/false
   */
  public static boolean isLqaRepositoryFormat(final String format) {
    return getByRepositoryFormat(format) != null ? true : false;
  }

  /**
   * Return LQA component identifier format value by the repository format
   * @param repositoryFormat
   * @return LQA supported format value
   */
  public static String getLqaFormatByRepositoryFormat(final String repositoryFormat) {
    final LqaFormat lqaFormat = getByRepositoryFormat(repositoryFormat);

    // An unknown repository format gives null instead of throwing.
    return lqaFormat != null ? lqaFormat.format : null;
  }

  public static LqaFormat getByLqaFormat(final String lqaFormat) {
    return LQA_SUPPORTED_FORMATS.get(lqaFormat);
  }

  public static LqaFormat getByRepositoryFormat(final String repositoryFormat) {
    return REPOSITORY_SUPPORTED_FORMATS.get(repositoryFormat);
  }
}
