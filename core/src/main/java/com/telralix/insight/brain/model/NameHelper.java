package com.telralix.insight.brain.model;

import java.util.Locale;

/**
 * Builds the form of a name that name lookups compare: lower case, with no whitespace.
 */
public final class NameHelper
{
  private NameHelper() {
  }

  /**
   * @return the name in lower case with all whitespace removed, or null for a null name
   */
  public static String normalize(final String name) {
    return name == null ? null : name.replaceAll("\\s+", "").toLowerCase(Locale.ENGLISH);
  }
}
