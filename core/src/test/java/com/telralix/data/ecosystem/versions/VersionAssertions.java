/*
 * Shared order checks for the version tests. Each takes a parser from text to Version, so one
 * assertion serves any Version type, and it compares parsed values only through compareTo, never
 * through equals.
 */
package com.telralix.data.ecosystem.versions;

import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Order checks shared by the version tests.
 */
final class VersionAssertions
{
  private VersionAssertions() {
  }

  /**
   * Each version sorts strictly below the next, seen from both sides.
   */
  static void assertAscending(final Function<String, ? extends Version> parser, final String... versions) {
    for (int i = 0; i + 1 < versions.length; i++) {
      final Version lower = parser.apply(versions[i]);
      final Version higher = parser.apply(versions[i + 1]);
      assertTrue(lower.compareTo(higher) < 0, versions[i] + " < " + versions[i + 1]);
      assertTrue(higher.compareTo(lower) > 0, versions[i + 1] + " > " + versions[i]);
    }
  }

  /**
   * Passes when both strings parse to versions that compare as 0, even where the text differs.
   */
  static void assertSameOrder(final Function<String, ? extends Version> parser, final String one, final String two) {
    assertEquals(0, parser.apply(one).compareTo(parser.apply(two)), one + " == " + two);
  }
}
