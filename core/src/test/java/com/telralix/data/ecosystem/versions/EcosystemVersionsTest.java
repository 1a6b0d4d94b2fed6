/*
 * Checks the ordering, parsing and rejection rules of several version types, one nested group per
 * ecosystem. Most checks go through VersionAssertions: assertAscending gets a constructor and
 * strings listed in the order the test expects, assertSameOrder strings that must compare as
 * equal.
 */
package com.telralix.data.ecosystem.versions;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import static com.telralix.data.ecosystem.versions.VersionAssertions.assertAscending;
import static com.telralix.data.ecosystem.versions.VersionAssertions.assertSameOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The ecosystems with fewer rules of their own, one group each.
 */
class EcosystemVersionsTest
{
  @Nested
  class Maven
  {
    @Test
    void qualifiersSortBelowTheRelease() {
      // Qualifiers alpha, beta and rc all sort before plain 1.0, and 1.10 comes after 1.0.1
      // because parts compare as numbers.
      assertAscending(MavenVersion::new, "1.0-alpha", "1.0-beta", "1.0-rc1", "1.0", "1.0.1", "1.10");
    }

    @Test
    void cocoaPodsOrdersLikeMavenButRejectsBlank() {
      assertAscending(CocoaPodsVersion::new, "1.0.0-beta", "1.0.0", "1.9", "1.10");
      // An empty string is rejected with VersionFormatException.
      assertThrows(VersionFormatException.class, () -> new CocoaPodsVersion(""));
    }
  }

  @Nested
  class NuGet
  {
    @Test
    void missingPartsAreZeroAndRevisionCounts() {
      assertSameOrder(NuGetVersion::new, "1.0", "1.0.0.0");
      assertAscending(NuGetVersion::new, "1.0.0-beta", "1.0.0", "1.0.0.1", "1.0.1");
    }

    @Test
    void preReleaseIgnoresCaseAndBuildInOrderOnly() {
      assertSameOrder(NuGetVersion::new, "1.0.0-Beta", "1.0.0-beta");
      // Build metadata after + does not change order, yet equals still tells the two apart.
      assertSameOrder(NuGetVersion::new, "1.0.0+1", "1.0.0+2");
      assertNotEquals(new NuGetVersion("1.0.0+1"), new NuGetVersion("1.0.0+2"));
      // toString keeps all four parts with the pre-release and build.
      assertEquals("1.0.0.1-rc+a.b", new NuGetVersion("1.0.0.1-rc+a.b").toString());
    }

    @Test
    void invalidVersionIsRejected() {
      // A single part is refused, and so is a negative component through the numeric constructor.
      assertThrows(IllegalArgumentException.class, () -> new NuGetVersion("1"));
      assertThrows(IllegalArgumentException.class, () -> new NuGetVersion(1, -1, 0));
    }
  }

  @Nested
  class Conan
  {
    @Test
    void componentCountThenPreReleaseThenMetadata() {
      // More components sort higher, so 1.2 is below 1.2.0.
      assertAscending(ConanVersion::new, "1.2", "1.2.0", "1.10");
      // Both the -pre-release and the +b1 forms sort below plain 1.2, with pre-release lowest.
      assertAscending(ConanVersion::new, "1.2-alpha", "1.2-beta", "1.2+b1", "1.2");
      // A pre-release of 0 orders the same as none.
      assertSameOrder(ConanVersion::new, "1.2-0", "1.2");
    }

    @Test
    void invalidVersionIsRejected() {
      // Two + signs are rejected.
      assertThrows(VersionFormatException.class, () -> new ConanVersion("1.0+a+b"));
      assertThrows(VersionFormatException.class, () -> new ConanVersion(""));
    }
  }

  @Nested
  class PhpComposer
  {
    @Test
    void stabilityKeywordsAndTheirAliases() {
      // The test expects a v prefix to be accepted, and b and RC to act as beta and rc.
      assertAscending(PhpComposerVersion::new, "1.0.0-alpha1", "1.0.0-b2", "1.0.0-RC1", "1.0.0", "v1.0.1");
      assertSameOrder(PhpComposerVersion::new, "1.0.0-a1", "1.0.0-alpha1");
      // stable orders the same as no suffix.
      assertSameOrder(PhpComposerVersion::new, "1.0.0-stable", "1.0.0");
    }

    @Test
    void branchesSortBelowTagsAndDatesParse() {
      // Branch forms sort below any tag, 1.x-dev below dev-master; plain date numbers parse and
      // compare by value.
      assertAscending(PhpComposerVersion::new, "1.x-dev", "dev-master", "0.0.1");
      assertAscending(PhpComposerVersion::new, "20191231", "20200101");
    }

    @Test
    void invalidVersionIsRejected() {
      // Non-version text and empty input both throw.
      assertThrows(VersionFormatException.class, () -> new PhpComposerVersion("abc"));
      assertThrows(VersionFormatException.class, () -> new PhpComposerVersion(""));
    }
  }

  @Nested
  class Cran
  {
    @Test
    void dashIsAPatchSeparatorAndPartsAreNumeric() {
      // A dash acts as a dot: 1.0-1 orders like 1.0.1 and its string becomes 1.0.1.
      assertSameOrder(CranVersion::new, "1.0-1", "1.0.1");
      // Parts compare numerically, so 1.0.10 comes after 1.0-2.
      assertAscending(CranVersion::new, "1", "1.0-2", "1.0.10", "1.1");
      assertEquals("1.0.1", new CranVersion("1.0-1").getVersionString());
    }

    @Test
    void emptyVersionIsRejected() {
      assertThrows(VersionFormatException.class, () -> new CranVersion(""));
    }
  }
}
