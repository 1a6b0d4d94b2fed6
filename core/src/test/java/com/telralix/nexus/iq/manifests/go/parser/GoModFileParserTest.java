/*
 * Checks that GoModFileParser throws ManifestParserException for text that is not go.mod syntax
 * and for a path that does not exist. convertToModels does not throw for the bad file; it gives an
 * empty result instead.
 */
package com.telralix.nexus.iq.manifests.go.parser;

import com.telralix.nexus.iq.manifests.ManifestParserException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoModFileParserTest
{
  @TempDir
  Path root;

  @Test
  void aMalformedGoModIsAParserErrorAndYieldsNoModel() throws IOException {
    Path goMod = Files.write(root.resolve("go.mod"), "this is not a go.mod\n".getBytes(StandardCharsets.UTF_8));
    GoModFileParser parser = new GoModFileParser();

    assertThrows(ManifestParserException.class, () -> parser.getAbstractSyntaxTree(goMod));
    assertThrows(ManifestParserException.class, () -> parser.getAbstractSyntaxTree(root.resolve("missing/go.mod")));
    assertTrue(parser.convertToModels(Collections.singletonList(goMod)).isEmpty());
  }
}
