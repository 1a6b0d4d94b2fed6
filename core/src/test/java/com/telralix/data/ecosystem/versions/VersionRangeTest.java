/*
 * Checks how VersionRange turns bracket notation into bounds and tests membership. It uses
 * MavenVersion for most cases and InstantVersion's boundary factory for time ranges. The two
 * helpers reduce each case to a range string and a version string.
 */
package com.telralix.data.ecosystem.versions;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionRangeTest
{
  private static VersionRange maven(final String range) {
    return VersionRange.createVersionRange(range, MavenVersion::new);
  }

  private static boolean contains(final VersionRange range, final String version) {
    return range.contains(new MavenVersion(version));
  }

  @Test
  void bracketsMakeBoundsInclusiveAndParenthesesExclusive() {
    final VersionRange range = maven("[1.0,2.0)");
    assertTrue(contains(range, "1.0"));
    assertTrue(contains(range, "1.5"));
    assertFalse(contains(range, "2.0"));

    final VersionRange other = maven("(1.0,2.0]");
    assertFalse(contains(other, "1.0"));
    assertTrue(contains(other, "2.0"));
    // 2.0.1 falls outside the inclusive upper bound 2.0, so the bound is compared as a version,
    // not as a text prefix.
    assertFalse(contains(other, "2.0.1"));
  }

  @Test
  void onlyAMissingUpperBoundIsOpenEnded() {
    final VersionRange openEnded = maven("[1.0,)");
    assertTrue(openEnded.isOpenEnded());
    assertTrue(contains(openEnded, "99"));
    assertFalse(contains(openEnded, "0.9"));

    final VersionRange noLower = maven("(,1.0]");
    // A missing lower bound still leaves the range closed above, so isOpenEnded is false.
    assertFalse(noLower.isOpenEnded());
    assertTrue(contains(noLower, "0.1"));
  }

  @Test
  void singleVersionHoldsOnlyItself() {
    final VersionRange range = maven("[1.0]");
    assertTrue(contains(range, "1.0"));
    assertFalse(contains(range, "1.0.1"));
    assertFalse(range.isOpenEnded());
  }

  @Test
  void malformedOrInvertedRangesAreRejected() {
    // Each string breaks a different rule: empty text, no brackets, no bounds, an unclosed
    // bracket, lower above upper, an empty interval with equal bounds, and a single version in
    // parentheses.
    for (String invalid : new String[]{"", "1.0", "[]", "[1.0,2.0", "[2.0,1.0]", "(1.0,1.0]", "(1.0)"}) {
      assertThrows(VersionFormatException.class, () -> maven(invalid), invalid);
    }
  }

  @Test
  void instantBoundariesCoverTheWholeNamedPeriod() {
    // A partial time used as a bound stands for its whole period. An exclusive lower month
    // therefore excludes every instant of that month, and an inclusive upper day includes instants
    // up to the day's end.
    final VersionRange year = VersionRange.createVersionRangeFull("[2020,2021)", InstantVersion::createRangeBoundary);
    assertTrue(year.contains(new InstantVersion("2020-01-01T00:00:00Z")));
    assertTrue(year.contains(new InstantVersion("2020-12-31T23:59:59Z")));
    assertFalse(year.contains(new InstantVersion("2021-01-01T00:00:00Z")));

    final VersionRange afterMonth = VersionRange.createVersionRangeFull("(2020-02,2020-03-01]",
        InstantVersion::createRangeBoundary);
    assertFalse(afterMonth.contains(new InstantVersion("2020-02-29T12:00:00Z")));
    assertTrue(afterMonth.contains(new InstantVersion("2020-03-01T23:00:00Z")));
    assertFalse(afterMonth.contains(new InstantVersion("2020-03-02T00:00:00Z")));
  }

  @Test
  void invalidInstantIsRejected() {
    // A date with no time of day is refused here, though the boundary factory above accepts
    // partial times.
    assertThrows(IllegalArgumentException.class, () -> new InstantVersion("2020-01-01"));
  }
}
