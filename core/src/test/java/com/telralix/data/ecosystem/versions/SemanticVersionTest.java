/*
 * Checks SemVer ordering, validation and repair in SemanticVersion, plus GoVersion's v-prefix rule
 * and how it maps a module and tag to a path.
 */
package com.telralix.data.ecosystem.versions;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import static com.telralix.data.ecosystem.versions.VersionAssertions.assertAscending;
import static com.telralix.data.ecosystem.versions.VersionAssertions.assertSameOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SemanticVersionTest
{
  @Test
  void preReleaseSortsBelowRelease() {
    assertAscending(SemanticVersion::new, "1.0.0-alpha", "1.0.0-alpha.1", "1.0.0-rc.1", "1.0.0", "1.0.1");
  }

  @Test
  void numericIdentifiersSortBelowLexicalOnes() {
    // Numeric identifiers compare by value, so 2 is below 11, and both sort below an alphanumeric
    // one such as x.
    assertAscending(SemanticVersion::new, "1.0.0-beta.2", "1.0.0-beta.11", "1.0.0-beta.x");
    // The last major part exceeds the long range, so parts must compare without overflow.
    assertAscending(SemanticVersion::new, "1.9.0", "1.10.0", "99999999999999999999.0.0");
  }

  @Test
  void buildMetadataIsIgnoredByOrderOnly() {
    assertSameOrder(SemanticVersion::new, "1.0.0+a", "1.0.0+b");
    // Build metadata leaves order alone, but equals still differs.
    assertNotEquals(new SemanticVersion("1.0.0+a"), new SemanticVersion("1.0.0+b"));
  }

  @Test
  void invalidVersionIsRejected() {
    assertThrows(VersionFormatException.class, () -> new SemanticVersion("1.0"));
    // A two-part version and a leading zero in a part are both rejected.
    assertThrows(VersionFormatException.class, () -> new SemanticVersion("01.0.0"));
  }

  @Test
  void repairsAlmostSemanticVersions() {
    // Repair strips leading zeros and inserts the dash before beta; too few parts give null.
    assertEquals("1.2.3-beta", SemanticVersion.repairInvalidVersion("01.02.03beta"));
    assertNull(SemanticVersion.repairInvalidVersion("1.2"));
  }

  @Test
  void goVersionNeedsTheVPrefixAndOrdersAsSemantic() {
    assertAscending(GoVersion::new, "v1.0.0-rc1", "v1.0.0", "v1.10.0");
    assertThrows(VersionFormatException.class, () -> new GoVersion("1.0.0"));
    assertThrows(VersionFormatException.class, () -> new GoVersion("v1.0"));
  }

  @Test
  void goModulePathTakesTheMajorVersionFromTheTag() {
    // A tag in a subdirectory, api/v2.0.0, moves api/v2 onto the module path; a v1 tag keeps the
    // path; for gopkg.in the major follows a dot, as in yaml.v1.
    assertEquals(Pair.of("example.com/m/api/v2", "v2.0.0"), GoVersion.fromModuleAndTag("example.com/m", "api/v2.0.0"));
    assertEquals(Pair.of("example.com/m", "v1.4.0"), GoVersion.fromModuleAndTag("example.com/m", "v1.4.0"));
    assertEquals(Pair.of("gopkg.in/yaml.v1", "v1.4.0"), GoVersion.fromModuleAndTag("gopkg.in/yaml", "v1.4.0"));
  }

  @Test
  void versionsOfOtherKindsAreNotOrdered() {
    // Comparing with a different version type throws instead of ordering.
    assertThrows(IllegalArgumentException.class, () -> new SemanticVersion("1.0.0").compareTo(new MavenVersion("1.0.0")));
  }
}
