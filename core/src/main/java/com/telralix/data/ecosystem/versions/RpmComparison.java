package com.telralix.data.ecosystem.versions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of RPM version comparison as needed for {@see #compare}.
 *
 * @see <a href="https://docs.fedoraproject.org/en-US/packaging-guidelines/Versioning/">Versioning Guidelines</a>
 */
class RpmComparison
{
  private static final Pattern LETTERS_DIGITS_TILDE = Pattern.compile("[a-zA-Z0-9~]+");

  private static final Pattern DIGITS = Pattern.compile("[0-9]+");

  private static final Pattern LETTERS = Pattern.compile("[a-zA-Z]+");

  private RpmComparison() {
    // nothing
  }

  /**
   * A null or empty value sorts below any non-empty one, and two empty values are equal.
   */
  static int compareValues(final String value1, final String value2)
  {
    // handle special cases of empty value
    if (StringUtils.isEmpty(value1) && StringUtils.isEmpty(value2)) {
      return 0;
    }
    else if (!StringUtils.isEmpty(value1) && StringUtils.isEmpty(value2)) {
      return 1;
    }
    else if (StringUtils.isEmpty(value1) && !StringUtils.isEmpty(value2)) {
      return -1;
    }

    return compare(value1, value2);
  }

  private static int compare(final String value1, final String value2) {
    // Identical strings skip segment parsing.
    int cmp = value1.compareTo(value2);
    if (cmp == 0) {
      return 0;
    }

    String s1 = value1;
    String s2 = value2;

    while (!s1.isEmpty() || !s2.isEmpty()) {
      // drop everything which is not a letter, a digit or a tilde
      s1 = stripNotMatching(s1, LETTERS_DIGITS_TILDE);
      s2 = stripNotMatching(s2, LETTERS_DIGITS_TILDE);

      // if both lead with a tilde, strip that tilde and proceed
      if (s1.startsWith("~") && s2.startsWith("~")) {
        s1 = s1.substring(1);
        s2 = s2.substring(1);
      }

      // the tilde sorts earlier than everything else
      if (s1.startsWith("~")) {
        return -1;
      }
      else if (s2.startsWith("~")) {
        return 1;
      }

      // the strings could both be empty now
      if (s1.isEmpty() || s2.isEmpty()) { break; }

      // sort according to rpm rules
      final boolean isNumeric = Character.isDigit(s1.charAt(0));
      final Pattern pattern = isNumeric ? DIGITS : LETTERS;
      String m1 = getMatching(s1, pattern);
      String m2 = getMatching(s2, pattern);

      // if the types of the match (numeric or alphabetic) does not agree, the numeric component is
      // considered to be greater than the alphabetic component.
      if (m2.isEmpty()) {
        return isNumeric ? 1 : -1;
      }

      // if the types are both numeric, any leading 0s are stripped.
      if (isNumeric) {
        // Leading zeros are stripped so that "007" and "7" compare equal. An all-zero run becomes
        // "".
        m1 = StringUtils.stripStart(m1, '0');
        m2 = StringUtils.stripStart(m2, '0');
      }

      // whichever component has the largest number of digits, after stripping leading 0s, is
      // considered to be larger
      if (isNumeric && m1.length() != m2.length()) {
        // For example, "10" versus "9": the longer run wins, giving 1.
        return m1.length() > m2.length() ? 1 : -1;
      }

      // If the components are of the same length, the standard string comparison is used.
      cmp = m1.compareTo(m2);
      if (cmp != 0) {
        return cmp;
      }

      // both are equal, remove the parts and start over
      s1 = stripMatching(s1, pattern);
      s2 = stripMatching(s2, pattern);
    }

    // compare remaining strings
    return s1.compareTo(s2);
  }

  /**
   * Drops everything before the first match, or returns "" when nothing matches.
   */
  private static String stripNotMatching(final String value, final Pattern pattern) {
    final Matcher matcher = pattern.matcher(value);
    if (!matcher.find()) {
      return "";
    }
    return value.substring(matcher.start());
  }

  /**
   * Removes everything up to the end of the first match. The value is returned unchanged when
   * nothing matches.
   */
  private static String stripMatching(final String value, final Pattern pattern) {
    final Matcher matcher = pattern.matcher(value);
    if (!matcher.find()) {
      return value;
    }
    return value.substring(matcher.end());
  }

  /**
   * Returns the match at the start of the value, or "" when the value does not begin with one.
   */
  private static String getMatching(final String value, final Pattern pattern) {
    final Matcher matcher = pattern.matcher(value);
    if (!matcher.lookingAt()) {
      return "";
    }
    return value.substring(0, matcher.end());
  }
}
