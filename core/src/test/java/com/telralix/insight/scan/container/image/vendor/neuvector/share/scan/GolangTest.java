/*
 * Checks Go build-info reading on binaries that `ContainerFixtures` builds for linux (ELF) and
 * windows (PE). `Golang.readRawBuildInfo` pulls the Go version and the module text from a file,
 * and `GoBuild.parseBuildInfo` turns that text into main module, dependencies, replacements and
 * settings. A non-Go ELF file and a script must both throw IOException, and malformed module text
 * must throw.
 */
package com.telralix.insight.scan.container.image.vendor.neuvector.share.scan;

import com.telralix.insight.scan.container.image.ContainerFixtures;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GolangTest {

  /**
   * Build info of a Go binary built here, whose dependency is replaced by a local directory.
   */
  @ParameterizedTest
  @ValueSource(strings = {"linux", "windows"})
  void readsBuildInfoOfElfAndPe(String goos) throws Exception {
    Path binary = ContainerFixtures.goBinary(goos);

    // Both formats must give the same result, since the source and go.mod are identical.
    Golang.RawBuildInfo raw = Golang.readRawBuildInfo(binary, false);
    assertTrue(raw.getVersion().startsWith("go1."), raw.getVersion());

    GoBuild.BuildInfo info = GoBuild.parseBuildInfo(raw.getModule());
    assertEquals("example.com/app", info.path);
    assertEquals("example.com/app", info.main.path);
    assertEquals(1, info.deps.size());
    GoBuild.Module dep = info.deps.get(0);
    assertEquals("example.com/dep", dep.path);
    assertEquals("v0.1.0", dep.version);
    assertNotNull(dep.replace);
    assertEquals("./dep", dep.replace.path);
    // A local directory replacement carries the version `(devel)` and an empty checksum.
    assertEquals("(devel)", dep.replace.version);
    assertEquals("", dep.replace.sum);
    // The GOOS setting records the target the binary was built for, which proves each run reads
    // its own binary.
    assertTrue(info.settings.stream().anyMatch(s -> s.key.equals("GOOS") && s.value.equals(goos)));
  }

  @Test
  void refusesExecutablesWithoutGoBuildInfo(@TempDir Path dir) throws Exception {
    Path notGo = dir.resolve("true");
    // A copy of a system ELF executable that has no Go build info.
    Files.copy(Path.of("/bin/true"), notGo);
    assertThrows(IOException.class, () -> Golang.readRawBuildInfo(notGo, false));

    Path text = Files.writeString(dir.resolve("script"), "#!/bin/sh\necho hi\n");
    assertThrows(IOException.class, () -> Golang.readRawBuildInfo(text, false));
  }

  @Test
  void buildInfoErrors() {
    // A replace line with nothing before it, a dep line of one field, and a three-field replace
    // line after a mod line each make parsing throw.
    assertThrows(Exception.class, () -> GoBuild.parseBuildInfo("=>\t./dep\t(devel)\t\n"));
    assertThrows(Exception.class, () -> GoBuild.parseBuildInfo("dep\tonly-path\n"));
    assertThrows(Exception.class, () -> GoBuild.parseBuildInfo("mod\ta\tv1\t\n=>\tb\tv2\n"));
  }
}
