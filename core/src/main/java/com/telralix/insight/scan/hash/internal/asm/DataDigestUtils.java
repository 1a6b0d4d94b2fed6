package com.telralix.insight.scan.hash.internal.asm;

import org.objectweb.asm.TypePath;

/**
 * Null-safe orderings for the data that is sorted before digesting; null sorts first.
 */
final class DataDigestUtils
{
  private DataDigestUtils() {
  }

  static int compareStrings(final String s1, final String s2) {
    if (s1 == null || s2 == null) {
      return s1 == null ? (s2 == null ? 0 : -1) : 1;
    }
    return s1.compareTo(s2);
  }

  static int compareTypePaths(final TypePath p1, final TypePath p2) {
    return compareStrings(p1 == null ? null : p1.toString(), p2 == null ? null : p2.toString());
  }
}
