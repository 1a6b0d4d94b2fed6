/*
 * Checks PEP 440 ordering, spelling normalisation and rejection in Pep440Version, and the orders
 * PyPiVersion and CondaVersion give to strings, including ones PEP 440 rejects.
 */
package com.telralix.data.ecosystem.versions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import static com.telralix.data.ecosystem.versions.VersionAssertions.assertAscending;
import static com.telralix.data.ecosystem.versions.VersionAssertions.assertSameOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PyPiVersionTest
{
  @Test
  void sortsAMixedListInPep440Order() {
    final List<String> expected = Arrays.asList(
        "0.9", "1.0.dev1", "1.0.dev10", "1.0a1", "1.0b2", "1.0rc1", "1.0", "1.0.post1", "1.1", "1!0.1");
    final List<String> shuffled = new ArrayList<>(expected);
    // A fixed seed makes the shuffle the same on every run, so a failure can be repeated.
    Collections.shuffle(shuffled, new Random(4));

    // Sorting with a new PyPiVersion per element must rebuild the expected list: dev releases
    // before a, b and rc, post releases after, and the 1! epoch puts 1!0.1 last.
    shuffled.sort(Comparator.comparing(PyPiVersion::new));

    assertEquals(expected, shuffled);
  }

  @Test
  void epochOutranksRelease() {
    assertAscending(Pep440Version::new, "2.0", "1!1.0", "2!0.1");
    // An explicit 0! epoch equals no epoch.
    assertSameOrder(Pep440Version::new, "0!1.0", "1.0");
  }

  @Test
  void preReleaseSpellingsAreOneQualifier() {
    assertSameOrder(Pep440Version::new, "1.0alpha1", "1.0a1");
    assertSameOrder(Pep440Version::new, "1.0-BETA.2", "1.0b2");
    assertSameOrder(Pep440Version::new, "1.0c1", "1.0rc1");
    // preview and c are spellings of rc.
    assertSameOrder(Pep440Version::new, "1.0.preview1", "1.0rc1");
    // A pre-release letter with no number counts as number 0.
    assertSameOrder(Pep440Version::new, "1.0a", "1.0a0");
  }

  @Test
  void releaseSegmentsAreNumeric() {
    assertAscending(Pep440Version::new, "1.2", "1.10", "1.10.1");
    assertSameOrder(Pep440Version::new, "1.0", "1.0.0");
    assertAscending(Pep440Version::new, "1.0.dev9", "1.0.dev10");
  }

  @Test
  void postAndLocalSortAboveTheRelease() {
    assertSameOrder(Pep440Version::new, "1.0-1", "1.0.post1");
    // A bare .post means post 0.
    assertAscending(Pep440Version::new, "1.0", "1.0.post", "1.0.post1", "1.0.post2");
    assertAscending(Pep440Version::new, "1.0", "1.0+1");
    // A post release's dev form sits below that post release but above the previous one.
    assertAscending(Pep440Version::new, "1.0", "1.0.post1.dev1", "1.0.post1", "1.0.post2.dev1", "1.0.post2");
  }

  @Test
  void invalidVersionIsRejected() {
    assertThrows(VersionFormatException.class, () -> new Pep440Version("1.0-foo"));
    assertThrows(VersionFormatException.class, () -> new Pep440Version("a1.0"));
    // null input also throws VersionFormatException.
    assertThrows(VersionFormatException.class, () -> new Pep440Version(null));
  }

  @Test
  void nonPep440VersionsFallBackToMavenOrder() {
    assertAscending(PyPiVersion::new, "1.0-SNAPSHOT", "1.0", "1.0-foo");
    assertAscending(CondaVersion::new, "1.0rc1", "1.0", "1.0.post1");
  }

  @Test
  void canonicalStringIsThePep440NormalForm() {
    // The normal form drops whitespace, the v prefix and leading zeros, lowercases, turns -4 into
    // .post4, gives .dev a 0 and writes local parts with dots.
    assertEquals("1!1.2a3.post4.dev0+ubuntu.1",
        new Pep440Version(" v1!01.2-ALPHA_3-4.DEV+Ubuntu_1 ").toCanonicalString());
    // A 0 epoch is dropped, c becomes rc and a bare post gets 0.
    assertEquals("1.0rc1.post0", new Pep440Version("0!1.0-c1.post").toCanonicalString());
  }
}
