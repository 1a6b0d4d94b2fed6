/*
 * Checks Groovy build file rewriting and location through a delegating updater that holds the
 * Maven and Groovy updaters. BUILD_GRADLE declares versions in several ways: a literal coordinate,
 * interpolated def and ext properties, a map-style declaration, a gradle.properties value, a rich
 * strictly/prefer block, a dynamic 4.+ version and a test dependency. Update tests compare whole
 * files to prove only the intended text moved and CRLF endings survive. The last test checks
 * reported locations and the parser's line and column spans.
 */
package com.telralix.nexus.iq.manifests.gradle;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.scan.file.Workspace;
import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.ExternalDependency;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;
import com.telralix.insight.scan.tools.manifests.gradle.parser.GroovyBuildFileParser;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;
import com.telralix.nexus.iq.manifests.DelegatingProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.ProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.gradle.location.GradleLocationFinder;
import com.telralix.nexus.iq.manifests.maven.MavenProjectDependencyUpdater;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GradleRemediationTest
{
  private static final String BUILD_GRADLE = String.join("\n",
      "plugins {",
      "    id 'java'",
      "}",
      "",
      "def guavaVersion = '30.0-jre'",
      "ext {",
      "    slf4jVersion = '1.7.30'",
      "}",
      "",
      "dependencies {",
      "    implementation 'com.google.guava:guava:30.0-jre'",
      "    implementation \"com.google.guava:guava-testlib:$guavaVersion\"",
      "    implementation \"com.google.guava:failureaccess:$guavaVersion\"",
      "    implementation group: 'org.slf4j', name: 'slf4j-api', version: slf4jVersion",
      "    implementation \"org.apache.commons:commons-text:$commonsTextVersion\"",
      "    implementation('commons-io:commons-io') {",
      "        version {",
      "            strictly '[2.6, 3.0['",
      "            prefer '2.8.0'",
      "        }",
      "    }",
      "    implementation 'org.example:lib:4.+'",
      "    testImplementation 'junit:junit:4.12'",
      "}",
      "");

  private static final String GRADLE_PROPERTIES = "# versions\norg.gradle.jvmargs=-Xmx2g\ncommonsTextVersion = 1.9\n";

  @TempDir
  Path root;

  private final ProjectDependencyUpdater updater = new DelegatingProjectDependencyUpdater(
      Arrays.asList(new MavenProjectDependencyUpdater(), new GroovyBuildFileDependencyUpdater()));

  @Test
  void updatesADirectDependency() throws IOException {
    // Written under app/, so the updater must search below root and report that nested path.
    Path build = Workspace.write(root, "app/build.gradle", BUILD_GRADLE);

    assertEquals(Collections.singleton(build),
        updater.updateProjectDependency(maven("com.google.guava", "guava", "30.0-jre"), root, "32.1.0-jre"));

    // Only the literal coordinate changes. guavaVersion holds the same value, but the guava
    // component uses the literal, so the property stays.
    assertEquals(BUILD_GRADLE.replace("guava:guava:30.0-jre", "guava:guava:32.1.0-jre"), Files.readString(build));
  }

  @Test
  void updatesAPropertySharedByTwoDependenciesOnce() throws IOException {
    Path build = Workspace.write(root, "build.gradle", BUILD_GRADLE);

    // guava-testlib gets its version through $guavaVersion, so the edit lands on the def line.
    // failureaccess shares that line and moves with it.
    updater.updateProjectDependency(maven("com.google.guava", "guava-testlib", "30.0-jre"), root, "32.1.0-jre");

    // The direct guava declaration has the same version but is not the component.
    assertEquals(BUILD_GRADLE.replace("def guavaVersion = '30.0-jre'", "def guavaVersion = '32.1.0-jre'"),
        Files.readString(build));
  }

  @Test
  void updatesExtAndGradlePropertiesKeepingCrlf() throws IOException {
    String crlfBuild = BUILD_GRADLE.replace("\n", "\r\n");
    String crlfProperties = GRADLE_PROPERTIES.replace("\n", "\r\n");
    Path build = Workspace.write(root, "build.gradle", crlfBuild);
    Path properties = Workspace.write(root, "gradle.properties", crlfProperties);

    // slf4j-api takes its version from the ext block in build.gradle.
    updater.updateProjectDependency(maven("org.slf4j", "slf4j-api", "1.7.30"), root, "1.7.36");
    // commons-text's version lives in gradle.properties, so only that file is reported; the
    // interpolating line in build.gradle stays as it is.
    assertEquals(Collections.singleton(properties),
        updater.updateProjectDependency(maven("org.apache.commons", "commons-text", "1.9"), root, "1.10.0"));

    assertEquals(crlfBuild.replace("'1.7.30'", "'1.7.36'"), Files.readString(build));
    // The spacing around the equals sign and the CRLF endings are kept; only the value changes.
    assertEquals(crlfProperties.replace("= 1.9", "= 1.10.0"), Files.readString(properties));
  }

  @Test
  void updatesTheStrictlyConstraintOfARichVersion() throws IOException {
    Path build = Workspace.write(root, "build.gradle", BUILD_GRADLE);

    // The file holds no 2.7, yet the update applies: 2.7 lies inside the [2.6, 3.0[ range. The
    // range becomes the exact new version, and prefer '2.8.0' is kept.
    updater.updateProjectDependency(maven("commons-io", "commons-io", "2.7"), root, "2.16.1");

    assertEquals(BUILD_GRADLE.replace("strictly '[2.6, 3.0['", "strictly '2.16.1'"), Files.readString(build));
  }

  @Test
  void leavesUndeclaredAndTestDependenciesAlone() throws IOException {
    Path build = Workspace.write(root, "build.gradle", BUILD_GRADLE);

    // An absent component, a testImplementation dependency and a 4.+ dependency asked at 40.1 each
    // change nothing.
    assertTrue(updater.updateProjectDependency(maven("org.example", "absent", "1.0"), root, "2.0").isEmpty());
    assertTrue(updater.updateProjectDependency(maven("junit", "junit", "4.12"), root, "4.13.2").isEmpty());
    assertTrue(updater.updateProjectDependency(maven("org.example", "lib", "40.1"), root, "41.0").isEmpty());

    assertEquals(BUILD_GRADLE, Files.readString(build));
  }

  @Test
  void locatesDeclarationsWithLinesAndColumns() throws IOException {
    Path build = Workspace.write(root, "build.gradle", BUILD_GRADLE);
    Workspace.write(root, "gradle.properties", GRADLE_PROPERTIES);
    ComponentIdentifier testlib = maven("com.google.guava", "guava-testlib", "30.0-jre");
    ComponentIdentifier text = maven("org.apache.commons", "commons-text", "1.9");

    // Each call locates both components; only one map entry is used per call.
    List<RankedSourceLocation> testlibLocations =
        new GradleLocationFinder().findLocations(Arrays.asList(testlib, text), root).get(testlib);
    List<RankedSourceLocation> textLocations =
        new GradleLocationFinder().findLocations(Arrays.asList(testlib, text), root).get(text);

    // The property definition ranks 1 and the interpolating declaration ranks 3, in that order.
    assertEquals(Arrays.asList(
        new RankedSourceLocation("build.gradle", 5, "def guavaVersion = '30.0-jre'", 1),
        new RankedSourceLocation("build.gradle", 12,
            "    implementation \"com.google.guava:guava-testlib:$guavaVersion\"", 3)), testlibLocations);
    // Compared as sets, so the order of the two commons-text locations across files is not fixed.
    assertEquals(new HashSet<>(Arrays.asList(
        new RankedSourceLocation("gradle.properties", 3, "commonsTextVersion = 1.9", 1),
        new RankedSourceLocation("build.gradle", 15,
            "    implementation \"org.apache.commons:commons-text:$commonsTextVersion\"", 3))),
        new HashSet<>(textLocations));

    BuildModel model = new GroovyBuildFileParser().convertToModel(build);
    ExternalDependency guava = model.getDependencies().get(0);
    // The span covers the quoted coordinate with its quotes and ends one past the closing quote.
    // Four spaces, implementation and a space put the quote at column 20; the 33 quoted characters
    // run to 52, so the last column is 53.
    assertEquals(Arrays.asList(11, 20, 11, 53), Arrays.asList(guava.getLineNumber(), guava.getColumnNumber(),
        guava.getLastLineNumber(), guava.getLastColumnNumber()));
    // The def line comes before the ext block, so guavaVersion is property 0. Its quoted value
    // '30.0-jre' starts at column 20 and, at 10 characters, ends one past at 30.
    Property guavaVersion = model.getProperties().get(0);
    assertEquals(Arrays.asList("guavaVersion", 5, 20, 30), Arrays.asList(guavaVersion.getName(),
        guavaVersion.getLineNumber(), guavaVersion.getColumnNumber(), guavaVersion.getLastColumnNumber()));
  }

  private static ComponentIdentifier maven(final String groupId, final String artifactId, final String version) {
    return ComponentIdentifier.createMavenCoordinates(groupId, artifactId, version);
  }
}
