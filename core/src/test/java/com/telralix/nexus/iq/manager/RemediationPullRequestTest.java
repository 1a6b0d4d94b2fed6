/*
 * Drives the remediation flow against a bare repository and an ScmServer that answers GitHub
 * routes. setUp creates the remote with a pom, a Gradle build and an npm manifest. It derives the
 * remediation branch name and builds a GitHub API client aimed at the server. The pull request
 * tests run PullRequestExecutor through the command helper, then read the remote's branches and
 * the server's stored pull request to see what was pushed and posted. The discovery tests run
 * LocationDiscoveryExecutor on the same remote. The position test also feeds the server a real
 * JGit diff between main and the pushed branch before running PositionDiscoveryExecutor.
 */
package com.telralix.nexus.iq.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.client.utils.HttpClientUtils.Configuration;
import com.telralix.nexus.git.utils.GitBranchNameValidator;
import com.telralix.nexus.git.utils.VersionRemediationTitleGenerator;
import com.telralix.nexus.git.utils.api.JGitApi;
import com.telralix.nexus.git.utils.api.TestRemotes;
import com.telralix.nexus.iq.location.discovery.LocationDiscoveryExecutor;
import com.telralix.nexus.iq.location.discovery.PositionDiscoveryExecutor;
import com.telralix.nexus.iq.location.dto.LocationDiscoveryRequest;
import com.telralix.nexus.iq.location.dto.LocationDiscoveryResult;
import com.telralix.nexus.iq.location.dto.PositionDiscoveryResult;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;
import com.telralix.nexus.scm.GitApiClientFactory;
import com.telralix.nexus.scm.api.DiffPosition;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.stubs.scm.ScmServer;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.lib.Repository;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.telralix.nexus.scm.SourceControlProvider.GITHUB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The remediation pull request, location discovery and comment positions, against a bare repository on this machine
 * and the source-control stand-in (its GitHub routes).
 */
class RemediationPullRequestTest
{
  private static final String POM = String.join("\n",
      "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">",
      "  <modelVersion>4.0.0</modelVersion>",
      "  <groupId>org.example</groupId>",
      "  <artifactId>app</artifactId>",
      "  <version>1.0</version>",
      "  <dependencies>",
      "    <dependency>",
      "      <groupId>com.google.guava</groupId>",
      "      <artifactId>guava</artifactId>",
      "      <version>30.0-jre</version>",
      "    </dependency>",
      "  </dependencies>",
      "</project>",
      "");

  private static final String PACKAGE_JSON = String.join("\n",
      "{",
      "  \"name\": \"web\",",
      "  \"dependencies\": {",
      "    \"lodash\": \"4.17.20\"",
      "  }",
      "}",
      "");

  private static final String BUILD_GRADLE = String.join("\n",
      "dependencies {",
      "    implementation 'com.google.guava:guava:30.0-jre'",
      "}",
      "");

  /**
   * The coordinate as declared on main; it is the target the pull request raises.
   */
  private static final ComponentIdentifier GUAVA =
      ComponentIdentifier.createMavenCoordinates("com.google.guava", "guava", "30.0-jre");

  /**
   * The coordinate after remediation, used to find the declarations on the pushed branch, which
   * now carry 32.1.0-jre.
   */
  private static final ComponentIdentifier GUAVA_FIXED =
      ComponentIdentifier.createMavenCoordinates("com.google.guava", "guava", "32.1.0-jre");

  @TempDir
  Path dir;

  private ScmServer server;

  private String remote;

  private GitApiClient client;

  private String branch;

  @BeforeEach
  void setUp() throws Exception {
    remote = TestRemotes.create(dir, Map.of("pom.xml", POM, "build.gradle", BUILD_GRADLE, "web/package.json", PACKAGE_JSON));
    // The same name is used for the command, for the server's branch list and for every read of
    // the remote branch.
    branch = new VersionRemediationTitleGenerator().generateBranchNameForVersionRemediation("remediation", GUAVA,
        "32.1.0-jre");
    GitBranchNameValidator.validate(branch);

    // The stand-in knows the repository and its branches as the hosting server would once they are pushed.
    server = ScmServer.start(0);
    // default_branch main matches the base branch the command uses.
    server.put("/github/repos/acme/app", "{\"name\": \"app\", \"full_name\": \"acme/app\", \"default_branch\": \"main\"}");
    // The branch list holds main and the remediation branch with distinct commit ids.
    server.add("/github/repos/acme/app/branches", "{\"name\": \"main\", \"commit\": {\"sha\": \"base\"}}");
    server.add("/github/repos/acme/app/branches", "{\"name\": \"" + branch + "\", \"commit\": {\"sha\": \"head\"}}");
    GitApiClientFactory factory = new GitApiClientFactory();
    Configuration configuration = factory.createConfiguration();
    // The /github prefix is why the pull request URL asserted later ends in
    // /github/acme/app/pull/1.
    configuration.setServerUrl(server.url() + "/github");
    // The repository URL supplies owner acme and name app, which the routes registered above are
    // keyed by.
    client = factory.getGitApiClient(GITHUB, configuration, "https://github.com/acme/app", null, "token");
  }

  @AfterEach
  void tearDown() {
    // Each test gets a server of its own, so every test can expect its pull request to be number
    // 1.
    server.close();
  }

  @Test
  void opensThePullRequestWithTheRewrittenPom() throws Exception {
    PullRequestResult result = new PullRequestExecutor().execute(command(GUAVA, "32.1.0-jre"));

    assertTrue(result.isSuccessful(), result.toString());
    assertTrue(result.getPullRequestUrl().endsWith("/github/acme/app/pull/1"), result.getPullRequestUrl());
    // Both build files on the branch carry the new version, the npm manifest is unchanged and main
    // still holds the old pom, so the change exists only on the branch.
    assertEquals(POM.replace("30.0-jre", "32.1.0-jre"), TestRemotes.read(remote, branch, "pom.xml"));
    assertEquals(BUILD_GRADLE.replace("30.0-jre", "32.1.0-jre"), TestRemotes.read(remote, branch, "build.gradle"));
    assertEquals(PACKAGE_JSON, TestRemotes.read(remote, branch, "web/package.json"));
    assertEquals(POM, TestRemotes.read(remote, "main", "pom.xml"));
    String pullRequest = server.get("/github/repos/acme/app/pulls/1");
    // The stored pull request JSON must carry the title from the command, the branch as one ref
    // and main as the other.
    assertTrue(pullRequest.contains("\"title\":\"Raise guava to 32.1.0-jre\"")
        && pullRequest.contains("\"ref\":\"" + branch + "\"") && pullRequest.contains("\"ref\":\"main\""), pullRequest);
  }

  @Test
  void undeclaredComponentOpensNoPullRequest() throws Exception {
    // Nothing in the repository declares org.example:absent, so there is nothing to change.
    PullRequestResult result = new PullRequestExecutor().execute(
        command(ComponentIdentifier.createMavenCoordinates("org.example", "absent", "1.0"), "2.0"));

    assertFalse(result.isSuccessful());
    // A null read means the branch never reached the remote, and no pull request 1 was stored.
    assertNull(TestRemotes.read(remote, branch, "pom.xml"));
    assertNull(server.get("/github/repos/acme/app/pulls/1"));
  }

  @Test
  void findsWhereEachComponentIsDeclared() throws Exception {
    ComponentIdentifier lodash = npm("lodash", "4.17.20");
    Path work = Files.createDirectory(dir.resolve("locations"));

    LocationDiscoveryResult result = new LocationDiscoveryExecutor().execute(
        new LocationDiscoveryRequest(Arrays.asList(GUAVA, lodash), new JGitApi(remote, "token"), "main", work.toFile()));

    // Maven components are looked for in poms and in Gradle build files.
    assertEquals(Arrays.asList(new RankedSourceLocation("pom.xml", 10, "      <version>30.0-jre</version>", 1),
        new RankedSourceLocation("build.gradle", 2, "    implementation 'com.google.guava:guava:30.0-jre'", 1)),
        result.getLocationMap().get(GUAVA));
    // The path is built with Path.of so its separator matches the platform the test runs on.
    assertEquals(Collections.singletonList(
        new RankedSourceLocation(Path.of("web", "package.json").toString(), 4, "    \"lodash\": \"4.17.20\"", 1)),
        result.getLocationMap().get(lodash));
  }

  @Test
  void picksTheDiffPositionOfTheChangedVersion() throws Exception {
    // Opening the pull request first pushes the branch and creates pull request 1, which the next
    // line overwrites.
    new PullRequestExecutor().execute(command(GUAVA, "32.1.0-jre"));
    // ObjectMapper turns the multi-line diff text into a JSON string literal, so newlines and
    // quotes survive inside the diff field.
    server.put("/github/repos/acme/app/pulls/1", "{\"diff\": " + new ObjectMapper().writeValueAsString(diff("main", branch)) + "}");
    Path work = Files.createDirectory(dir.resolve("positions"));
    // Locations are taken from the pushed branch, where the declarations now read 32.1.0-jre.
    Map<ComponentIdentifier, List<RankedSourceLocation>> locations = new LocationDiscoveryExecutor().execute(
        new LocationDiscoveryRequest(List.of(GUAVA_FIXED), new JGitApi(remote, "token"), branch, work.toFile()))
        .getLocationMap();

    // The 1 is the pull request number whose diff the server now returns.
    PositionDiscoveryResult result = new PositionDiscoveryExecutor().execute(locations, 1, client);

    // Positions count per file from its first hunk line. pom.xml's hunk starts at line 7 (three lines of context):
    // lines 7-9, the removed line, then the added line 10; build.gradle's: line 1, the removed line, the added line 2.
    List<String> positions = new ArrayList<>();
    for (DiffPosition position : result.getDiffPositionsForComponent(GUAVA_FIXED).orElseThrow()) {
      positions.add(position.getFilePath() + " " + position.getDiffPosition() + " " + position.getNewLineNumber());
    }
    // The list order is checked as well, so pom.xml's position must come before build.gradle's.
    assertEquals(List.of("pom.xml 5 10", "build.gradle 3 2"), positions);
  }

  /**
   * createDirectories does not fail when the work directory already exists, so the helper can be
   * called more than once per test. The title must match the one the first pull request test
   * asserts.
   */
  private PullRequestCommand command(final ComponentIdentifier target, final String version) throws IOException {
    Files.createDirectories(dir.resolve("work"));
    return new PullRequestCommandBuilder()
        .withGitApi(new JGitApi(remote, "token"))
        .withGitApiClient(client)
        .withRemediationTarget(target)
        .withRemediationVersion(version)
        .withRepositoryDirectory(dir.resolve("work").toFile())
        .withBaseBranch("main")
        .withPullRequestBranchName(branch)
        .withCommitter("Remediation")
        .withCommitterEmail("remediation@example.test")
        .withCommitMessage("Raise guava to " + version)
        .withPullRequestContent("Raises the version of the dependency.")
        .withPullRequestTitle("Raise guava to " + version)
        .build();
  }

  private String diff(final String base, final String head) throws IOException {
    try (Git git = Git.open(Path.of(remote.substring("file://".length())).toFile());
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         DiffFormatter formatter = new DiffFormatter(out)) {
      Repository repository = git.getRepository();
      formatter.setRepository(repository);
      formatter.format(repository.resolve(base + "^{tree}"), repository.resolve(head + "^{tree}"));
      formatter.flush();
      return out.toString(StandardCharsets.UTF_8);
    }
  }

  /**
   * npm coordinates are keyed by packageId and version under the npm format.
   */
  private static ComponentIdentifier npm(final String packageId, final String version) {
    Map<String, String> coordinates = new HashMap<>();
    coordinates.put("packageId", packageId);
    coordinates.put("version", version);
    return new ComponentIdentifier("npm", coordinates);
  }
}
