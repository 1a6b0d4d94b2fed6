/*
 * Checks npm manifest remediation and location finding against package.json files written under a
 * JUnit temporary directory. The updater hands each component to a Maven or an npm updater. The
 * tests assert which files it rewrites and that a component in a format neither updater handles is
 * refused with IllegalArgumentException. The location finder is asked about three components and
 * must return ranked source lines for only the two that the manifest declares.
 */
package com.telralix.nexus.iq.manifests.npm;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.scan.file.Workspace;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;
import com.telralix.nexus.iq.manifests.DelegatingProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.ProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.maven.MavenProjectDependencyUpdater;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class NpmRemediationTest
{
  private static final String PACKAGE_JSON = String.join("\n",
      "{",
      "  \"name\": \"demo\",",
      "  \"version\": \"4.17.20\",",
      "  \"dependencies\": {",
      "    \"lodash\": \"^4.17.15\",",
      "    \"express\":\"4.17.1\"",
      "  },",
      "  \"devDependencies\": {",
      "    \"lodash\": \"4.17.20\"",
      "  },",
      "  \"optionalDependencies\": { \"fsevents\": \"2.3.2\" }",
      "}",
      "");

  @TempDir
  Path root;

  /**
   * Maven is listed first, so npm components must still reach the npm updater, while the pypi test
   * shows that neither delegate claims that format.
   */
  private final ProjectDependencyUpdater updater = new DelegatingProjectDependencyUpdater(
      Arrays.asList(new MavenProjectDependencyUpdater(), new NpmProjectDependencyUpdater()));

  @Test
  void updatesEveryDeclarationThatTheVersionSatisfies() throws IOException {
    Path manifest = Workspace.write(root, "web/package.json", PACKAGE_JSON);
    // The same text under node_modules lets the test show that installed package manifests are
    // neither returned nor rewritten; only web/package.json is in the result set.
    Path installed = Workspace.write(root, "web/node_modules/lodash/package.json", PACKAGE_JSON);

    // The two declarations differ in length, so the second rewrite must not use a stale offset.
    assertEquals(Collections.singleton(manifest),
        updater.updateProjectDependency(npm("lodash", "4.17.20"), root, "4.17.21"));

    // Both lodash declarations end up as 4.17.21 with the caret dropped, while express and
    // fsevents keep their text.
    assertEquals(PACKAGE_JSON
        .replace("\"lodash\": \"^4.17.15\"", "\"lodash\": \"4.17.21\"")
        .replace("\"lodash\": \"4.17.20\"", "\"lodash\": \"4.17.21\""), Files.readString(manifest));
    assertEquals(PACKAGE_JSON, Files.readString(installed));
  }

  @Test
  void locatesRequiredAndOptionalDependencies() throws IOException {
    Workspace.write(root, "web/package.json", PACKAGE_JSON);
    ComponentIdentifier lodash = npm("lodash", "4.17.20");
    ComponentIdentifier fsevents = npm("fsevents", "2.3.2");

    Map<ComponentIdentifier, ?> locations =
        new NpmLocationFinder().findLocations(Arrays.asList(lodash, fsevents, npm("left-pad", "1.0.0")), root);

    // Going through resolve and relativize gives the path with the platform separator, as the
    // finder reports it relative to root.
    String path = root.relativize(root.resolve("web/package.json")).toString();
    assertEquals(Collections.singletonList(new RankedSourceLocation(path, 5, "    \"lodash\": \"^4.17.15\",", 1)),
        locations.get(lodash));
    assertEquals(Collections.singletonList(
        new RankedSourceLocation(path, 11, "  \"optionalDependencies\": { \"fsevents\": \"2.3.2\" }", 2)),
        locations.get(fsevents));
    // left-pad is absent from the manifest and gets no key at all, leaving two entries.
    assertEquals(2, locations.size());
  }

  @Test
  void rejectsAFormatNoDelegateSupports() {
    assertThrows(IllegalArgumentException.class,
        () -> updater.updateProjectDependency(new ComponentIdentifier("pypi", new HashMap<>()), root, "1.0"));
  }

  /**
   * Each call builds its own HashMap holding packageId and version under the npm format.
   */
  private static ComponentIdentifier npm(final String packageId, final String version) {
    Map<String, String> coordinates = new HashMap<>();
    coordinates.put("packageId", packageId);
    coordinates.put("version", version);
    return new ComponentIdentifier("npm", coordinates);
  }
}
