/*
 * Checks go.mod rewriting and location through a delegating updater that holds the Maven, npm and
 * Go updaters, so golang components reach only the Go one. GO_MOD mixes a leading comment, a
 * require block with an indirect pseudo-version and a +incompatible version, a one-line require,
 * an exclude block, and replace directives both single and in a block. Each update test compares
 * the whole file afterwards; this catches stray edits, lost comments or changed line endings. The
 * last test checks reported locations and the parsed model's line and column spans.
 */
package com.telralix.nexus.iq.manifests.go;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.scan.file.Workspace;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;
import com.telralix.nexus.iq.manifests.DelegatingProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.ProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.go.location.GoModLocationFinder;
import com.telralix.nexus.iq.manifests.go.model.GoDependency;
import com.telralix.nexus.iq.manifests.go.model.GoModel;
import com.telralix.nexus.iq.manifests.go.parser.GoModFileParser;
import com.telralix.nexus.iq.manifests.maven.MavenProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.npm.NpmProjectDependencyUpdater;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GoRemediationTest
{
  private static final String GO_MOD = String.join("\n",
      "// The demo module",
      "module example.com/demo",
      "",
      "go 1.21",
      "",
      "require (",
      "\tgithub.com/pkg/errors v0.9.1",
      "\tgolang.org/x/text v0.0.0-20170915032832-14c0d48ead0c // indirect",
      "\tgithub.com/x/y v2.0.0+incompatible",
      ")",
      "",
      "require gopkg.in/yaml.v2 v2.4.0",
      "",
      "exclude (",
      "\tgolang.org/x/net v0.1.0",
      ")",
      "",
      "replace github.com/old/mod v1.0.0 => github.com/new/mod v1.2.3",
      "",
      "replace (",
      "\tgithub.com/local/mod => ../local/mod",
      "\tgithub.com/x/y => github.com/fork/y v1.2.3",
      ")",
      "");

  @TempDir
  Path root;

  /**
   * The Maven and npm delegates hold no go.mod, so only the Go updater can report a changed file.
   */
  private final ProjectDependencyUpdater updater = new DelegatingProjectDependencyUpdater(Arrays.asList(
      new MavenProjectDependencyUpdater(), new NpmProjectDependencyUpdater(), new GoModFileDependencyUpdater()));

  @Test
  void updatesAPseudoVersionInARequireBlock() throws IOException {
    // Written under svc/, so the updater must search below root, and the returned set holds that
    // nested path.
    Path goMod = Workspace.write(root, "svc/go.mod", GO_MOD);

    assertEquals(Collections.singleton(goMod), updater.updateProjectDependency(
        golang("golang.org/x/text", "v0.0.0-20170915032832-14c0d48ead0c"), root, "v0.3.8"));

    // Only the pseudo-version changes; the trailing // indirect comment stays in place.
    assertEquals(GO_MOD.replace("v0.0.0-20170915032832-14c0d48ead0c", "v0.3.8"), Files.readString(goMod));
  }

  @Test
  void updatesOnlyTheReplacementVersionKeepingCrlf() throws IOException {
    // Every line ends in CRLF here, and the assertion requires the rewrite to keep them.
    String crlf = GO_MOD.replace("\n", "\r\n");
    Path goMod = Workspace.write(root, "go.mod", crlf);

    // v1.2.3 also follows github.com/new/mod; only the fork's line is rewritten.
    updater.updateProjectDependency(golang("github.com/fork/y", "v1.2.3"), root, "v1.3.0");

    // The expected text changes only the fork's replacement version. The github.com/new/mod v1.2.3
    // on the single-line replace keeps its version.
    assertEquals(crlf.replace("github.com/fork/y v1.2.3", "github.com/fork/y v1.3.0"), Files.readString(goMod));
  }

  @Test
  void leavesExcludedAndUndeclaredModulesAlone() throws IOException {
    Path goMod = Workspace.write(root, "go.mod", GO_MOD);

    // golang.org/x/net appears only in the exclude block, so nothing is updated.
    assertTrue(updater.updateProjectDependency(golang("golang.org/x/net", "v0.1.0"), root, "v0.2.0").isEmpty());
    // errors is declared at v0.9.1, so a request for v0.9.0 changes nothing: the version must
    // match as well as the path.
    assertTrue(updater.updateProjectDependency(golang("github.com/pkg/errors", "v0.9.0"), root, "v0.9.2").isEmpty());

    assertEquals(GO_MOD, Files.readString(goMod));
  }

  @Test
  void locatesRequireAndReplaceEntriesWithTheirColumns() throws IOException {
    Path goMod = Workspace.write(root, "go.mod", GO_MOD);
    ComponentIdentifier newMod = golang("github.com/new/mod", "v1.2.3");
    ComponentIdentifier text = golang("golang.org/x/text", "v0.0.0-20170915032832-14c0d48ead0c");

    Map<ComponentIdentifier, List<RankedSourceLocation>> locations =
        new GoModLocationFinder().findLocations(Arrays.asList(newMod, text), root);

    assertEquals(Collections.singletonList(new RankedSourceLocation("go.mod", 18,
        "replace github.com/old/mod v1.0.0 => github.com/new/mod v1.2.3", 1)), locations.get(newMod));
    assertEquals(Collections.singletonList(new RankedSourceLocation("go.mod", 8,
        "\tgolang.org/x/text v0.0.0-20170915032832-14c0d48ead0c // indirect", 1)), locations.get(text));

    GoModel model = new GoModFileParser().convertToModel(goMod);
    // Index 1 is golang.org/x/text, the second entry of the require block after errors.
    GoDependency dependency = model.getRequiredDependencies().get(1);
    assertEquals(8, dependency.getVersion().getLineNumber());
    // Columns start at 1 and the end is one past the last character. The tab is column 1, so the
    // 17-character path spans 2 to 18 and ends at 19. After the space, the 34-character version
    // starts at 20 and ends at 54.
    assertEquals(2, dependency.getModulePath().getStartColumnNumber());
    assertEquals(19, dependency.getModulePath().getEndColumnNumber());
    assertEquals(20, dependency.getVersion().getStartColumnNumber());
    assertEquals(54, dependency.getVersion().getEndColumnNumber());
    assertEquals(1, model.getExcludedDependencies().size());
    // Three replace lines give two replaced dependencies in the model.
    assertEquals(2, model.getReplacedDependencies().size());
  }

  /**
   * Go coordinates are keyed by name and version under the golang format.
   */
  private static ComponentIdentifier golang(final String name, final String version) {
    Map<String, String> coordinates = new HashMap<>();
    coordinates.put("name", name);
    coordinates.put("version", version);
    return new ComponentIdentifier("golang", coordinates);
  }
}
