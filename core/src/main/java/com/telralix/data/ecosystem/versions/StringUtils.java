/*
 * Null-tolerant string helpers used by the version classes.
 */
package com.telralix.data.ecosystem.versions;

final class StringUtils
{
  static boolean isEmpty(final String s) {
    return s == null || s.isEmpty();
  }

  /**
   * True for null, empty, or all-whitespace text.
   */
  static boolean isBlank(final String s) {
    return s == null || s.codePoints().allMatch(Character::isWhitespace);
  }

  static boolean isNotBlank(final String s) {
    return !isBlank(s);
  }

  /**
   * Removes the leading run of c, so 0007 becomes 7 and 000 becomes empty.
   */
  static String stripStart(final String s, final char c) {
    if (s == null) { return null; }
    int i = 0;
    while (i < s.length() && s.charAt(i) == c) {
      ++i;
    }
    return s.substring(i);
  }
}
