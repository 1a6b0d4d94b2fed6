/*
 * Reads a two-entry jar entry by entry with ArchiveReader and digests each entry with Digester,
 * then checks the index order, the whole-file hash and the per-entry hash keys. It also checks how
 * ProprietaryComponentDetector matches paths by package and by regex.
 */
package com.telralix.insight.ide.scan;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import static com.telralix.insight.scan.file.Workspace.classBytes;
import static com.telralix.insight.scan.file.Workspace.entries;
import static com.telralix.insight.scan.file.Workspace.sha1;
import static com.telralix.insight.scan.file.Workspace.write;
import static com.telralix.insight.scan.file.Workspace.zip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What the IDE does with a dependency archive: index its entries, digest each, and tell proprietary
 * paths.
 */
class ArchiveDigestTest
{
  @TempDir
  Path dir;

  @Test
  void entriesOfAnArchiveAreIndexedAndDigested() throws Exception {
    final byte[] foo = classBytes("com/acme/Foo", "name");
    // A class entry followed by a non-class manifest entry, in that order.
    final byte[] jar = zip(entries("com/acme/Foo.class", foo, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n"));
    final File file = write(dir, "lib.jar", jar).toFile();
    final Digester digester = new Digester(LoggerFactory.getLogger(getClass()));

    final List<Map<String, String>> hashes = new ArrayList<>();
    // next() advances to the following entry until it returns false, and the reader is closed when
    // the loop ends.
    try (ArchiveReader reader = new ArchiveReader(file)) {
      while (reader.next()) {
        hashes.add(digester.digestEnhanced(reader.getEntry()));
      }
    }

    assertEquals(List.of("com/acme/Foo.class", "META-INF/MANIFEST.MF"), List.copyOf(ArchiveReader.index(file)));
    assertEquals(sha1(jar), digester.digestSimple(file));
    assertEquals(sha1(foo), hashes.get(0).get("sha1"));
    // The class entry gets sha1 plus four more hash keys, while the manifest entry gets only sha1.
    assertEquals(List.of("sha1JA001", "sha1JB001", "sha1JC001", "sha1JD001"), hashes.get(0).keySet().stream().filter(k -> !k.equals("sha1")).sorted().toList());
    assertEquals(List.of("sha1"), List.copyOf(hashes.get(1).keySet()));
    // A file that does not exist makes digestSimple throw DigestException.
    assertThrows(DigestException.class, () -> digester.digestSimple(new File(dir.toFile(), "missing.jar")));
  }

  @Test
  void proprietaryPathsAreThoseOfTheGivenPackagesOrRegexes() {
    final ProprietaryComponentDetector detector =
        new ProprietaryComponentDetector(List.of("com.acme"), List.of("internal/.*\\.class"));

    assertTrue(detector.isProprietary("com/acme/Foo.class"));
    // Proprietary when any of the given paths is; org/internal/Baz.class matches the regex even
    // though the pattern does not cover its leading org/.
    assertTrue(detector.isProprietary("org/lib/Bar.class", "org/internal/Baz.class"));
    // com/acmeish is not treated as part of the com.acme package, so a path has to fall inside the
    // package itself.
    assertFalse(detector.isProprietary("com/acmeish/Foo.class", "org/lib/Bar.class"));
  }
}
