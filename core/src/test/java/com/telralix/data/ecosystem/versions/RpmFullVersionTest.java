/*
 * Checks RPM epoch:version-release ordering through createStandalone, and that createRangeBoundary
 * builds bounds that ignore epoch and release when a range is tested.
 */
package com.telralix.data.ecosystem.versions;

import org.junit.jupiter.api.Test;

import static com.telralix.data.ecosystem.versions.VersionAssertions.assertAscending;
import static com.telralix.data.ecosystem.versions.VersionAssertions.assertSameOrder;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RpmFullVersionTest
{
  @Test
  void epochOutranksVersionAndRelease() {
    // Epoch is compared first: 2.0-1 has epoch 0, so 1:1.0-1 sorts above it.
    assertAscending(RpmFullVersion::createStandalone, "2.0-1", "1:1.0-1", "2:0.1-1");
    assertSameOrder(RpmFullVersion::createStandalone, "0:1.0-1", "1.0-1");
  }

  @Test
  void numericSegmentsCompareByValue() {
    assertAscending(RpmFullVersion::createStandalone, "1.9-1", "1.10-1", "1.10-2", "1.10-10");
    // Leading zeros do not count, so 01 equals 1.
    assertSameOrder(RpmFullVersion::createStandalone, "1.01-1", "1.1-1");
  }

  @Test
  void lettersSortBelowDigitsAndAboveTheEnd() {
    // A letter segment sorts above the end of the string but below a digit segment: 1.0 < 1.0a <
    // 1.0.1.
    assertAscending(RpmFullVersion::createStandalone, "1.0-1", "1.0a-1", "1.0.1-1");
    assertAscending(RpmFullVersion::createStandalone, "1.0-1", "1.0-1.el8");
    assertAscending(RpmFullVersion::createStandalone, "1.0.rc1-1", "1.0.1-1");
  }

  @Test
  void letterSegmentsCompareAsPlainStringsWhateverTheirLength() {
    assertAscending(RpmFullVersion::createStandalone, "2.0beta1-1", "2.0rc1-1");
    // Letter segments compare as strings, so beta is below rc and amzn2 below el9.
    assertAscending(RpmFullVersion::createStandalone, "1.0-1.amzn2", "1.0-1.el9");
  }

  @Test
  void tildeSortsBeforeEverythingEvenTheEnd() {
    // ~ sorts below even the end, so 1.0~rc1 is below 1.0.
    assertAscending(RpmFullVersion::createStandalone, "1.0~rc1-1", "1.0~rc2-1", "1.0-1");
  }

  @Test
  void standaloneVersionNeedsARelease() {
    // Without a -release part createStandalone throws.
    assertThrows(IllegalArgumentException.class, () -> RpmFullVersion.createStandalone("1.0"));
  }

  @Test
  void rangeBoundaryMatchesAnyEpochAndRelease() {
    final VersionRange range = VersionRange.createVersionRange("[1.0,2.0]", RpmFullVersion::createRangeBoundary);

    // 3:2.0-5 falls inside [1.0,2.0] because the bound 2.0 matches any epoch and release; 2.0.1-1
    // lies above it.
    assertTrue(range.contains(RpmFullVersion.createStandalone("3:2.0-5")));
    assertTrue(range.contains(RpmFullVersion.createStandalone("1.0-1")));
    assertFalse(range.contains(RpmFullVersion.createStandalone("2.0.1-1")));
  }
}
