/*
 * Checks pom rewriting and location through a delegating updater that holds the Maven and npm
 * updaters. PARENT defines a guava.version property and a managed commons-io version, and carries
 * a comment with an entity and an empty element; whole-file comparisons show these survive. CHILD
 * uses the property for guava and guava-testlib and declares a test-scoped junit. The tests check
 * that an update edits the pom defining the value. They also check that the patch generator and
 * applier round-trip that edit, and that location discovery reports the property and its use.
 */
package com.telralix.nexus.iq.manifests.maven;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.scan.file.Workspace;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;
import com.telralix.nexus.iq.manifests.DelegatingProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.ProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.npm.NpmProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.utils.JgitPatchApplier;
import com.telralix.nexus.iq.manifests.utils.JgitPatchGenerator;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MavenRemediationTest
{
  private static final String PARENT = String.join("\n",
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
      "<project xmlns=\"http://maven.apache.org/POM/4.0.0\"",
      "         xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",
      "         xsi:schemaLocation=\"http://maven.apache.org/POM/4.0.0 http://maven.apache.org/xsd/maven-4.0.0.xsd\">",
      "  <modelVersion>4.0.0</modelVersion>",
      "  <groupId>org.example</groupId>",
      "  <artifactId>parent</artifactId>",
      "  <version>1.0</version>",
      "  <packaging>pom</packaging>",
      "  <!-- versions &amp; more -->",
      "  <properties>",
      "    <guava.version>30.0-jre</guava.version>",
      "    <empty></empty>",
      "  </properties>",
      "  <dependencyManagement>",
      "    <dependencies>",
      "      <dependency>",
      "        <groupId>commons-io</groupId>",
      "        <artifactId>commons-io</artifactId>",
      "        <version>2.6</version>",
      "      </dependency>",
      "    </dependencies>",
      "  </dependencyManagement>",
      "</project>",
      "");

  private static final String CHILD = String.join("\n",
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
      "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">",
      "  <modelVersion>4.0.0</modelVersion>",
      "  <parent>",
      "    <groupId>org.example</groupId>",
      "    <artifactId>parent</artifactId>",
      "    <version>1.0</version>",
      "  </parent>",
      "  <artifactId>child</artifactId>",
      "  <dependencies>",
      "    <dependency>",
      "      <groupId>com.google.guava</groupId>",
      "      <artifactId>guava</artifactId>",
      "      <version>${guava.version}</version>",
      "    </dependency>",
      "    <dependency>",
      "      <groupId>com.google.guava</groupId>",
      "      <artifactId>guava-testlib</artifactId>",
      "      <version>${guava.version}</version>",
      "    </dependency>",
      "    <dependency>",
      "      <groupId>junit</groupId>",
      "      <artifactId>junit</artifactId>",
      "      <version>4.12</version>",
      "      <scope>test</scope>",
      "    </dependency>",
      "  </dependencies>",
      "</project>",
      "");

  private static final ComponentIdentifier GUAVA =
      ComponentIdentifier.createMavenCoordinates("com.google.guava", "guava", "30.0-jre");

  @TempDir
  Path root;

  /**
   * The npm delegate finds nothing in a Maven project, so only the Maven updater changes files.
   */
  private final ProjectDependencyUpdater updater = new DelegatingProjectDependencyUpdater(
      Arrays.asList(new MavenProjectDependencyUpdater(), new NpmProjectDependencyUpdater()));

  @Test
  void updatesThePropertyInTheParentAndMakesItsPatch() throws Exception {
    Path parent = Workspace.write(root, "pom.xml", PARENT);
    Path child = Workspace.write(root, "child/pom.xml", CHILD);

    // Only the parent is reported, because the child holds the reference and not the value.
    Set<Path> updated = updater.updateProjectDependency(GUAVA, root, "32.1.0-jre");

    // The property is shared with guava-testlib: it changes once, in the pom that defines it.
    assertEquals(Collections.singleton(parent), updated);
    String expected = PARENT.replace("30.0-jre", "32.1.0-jre");
    assertEquals(expected, Files.readString(parent));
    assertEquals(CHILD, Files.readString(child));

    // The patch is computed from the old and new bytes. It must show the property line removed and
    // re-added. Applying it to the old bytes must give back the rewritten text.
    byte[] patch = new JgitPatchGenerator().computePatch(PARENT.getBytes(StandardCharsets.UTF_8),
        expected.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    String patchText = new String(patch, StandardCharsets.UTF_8);
    assertTrue(patchText.contains("\n-    <guava.version>30.0-jre</guava.version>\n"
        + "+    <guava.version>32.1.0-jre</guava.version>\n"), patchText);
    assertEquals(expected, new JgitPatchApplier().applyPatch(patch, PARENT.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  void updatesAManagedVersionKeepingCrlf() throws IOException {
    String crlf = PARENT.replace("\n", "\r\n");
    Path parent = Workspace.write(root, "pom.xml", crlf);

    // commons-io is declared only under dependencyManagement, with a literal 2.6.
    Set<Path> updated = updater.updateProjectDependency(
        ComponentIdentifier.createMavenCoordinates("commons-io", "commons-io", "2.6"), root, "2.16.1");

    assertEquals(Collections.singleton(parent), updated);
    // CRLF endings are kept; only the managed version changes.
    assertEquals(crlf.replace("<version>2.6</version>", "<version>2.16.1</version>"), Files.readString(parent));
  }

  @Test
  void leavesUndeclaredAndTestScopedComponentsAlone() throws IOException {
    Path parent = Workspace.write(root, "pom.xml", PARENT);
    Path child = Workspace.write(root, "child/pom.xml", CHILD);

    // org.example:absent is declared nowhere, and junit is test-scoped, so neither request changes
    // a file.
    assertTrue(updater.updateProjectDependency(
        ComponentIdentifier.createMavenCoordinates("org.example", "absent", "1.0"), root, "2.0").isEmpty());
    assertTrue(updater.updateProjectDependency(
        ComponentIdentifier.createMavenCoordinates("junit", "junit", "4.12"), root, "4.13.2").isEmpty());

    assertEquals(PARENT, Files.readString(parent));
    assertEquals(CHILD, Files.readString(child));
  }

  @Test
  void locatesTheDependencyAndTheProperty() throws IOException {
    Workspace.write(root, "pom.xml", PARENT);
    Workspace.write(root, "child/pom.xml", CHILD);

    // The parent's property definition comes first with rank 1, then the child's reference with
    // rank 3. The child path uses the file system's separator.
    Map<ComponentIdentifier, List<RankedSourceLocation>> locations =
        new MavenLocationFinder().findLocations(Collections.singletonList(GUAVA), root);

    List<RankedSourceLocation> guava = locations.get(GUAVA);
    assertEquals(Arrays.asList(
        new RankedSourceLocation("pom.xml", 12, "    <guava.version>30.0-jre</guava.version>", 1),
        new RankedSourceLocation("child" + root.getFileSystem().getSeparator() + "pom.xml", 14,
            "      <version>${guava.version}</version>", 3)), guava);
  }
}
