package com.telralix.nexus.git.utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.git.utils.api.NativeGitUtils;
import com.telralix.nexus.git.utils.api.NativeGitUtilsProvider;
import com.telralix.nexus.git.utils.api.TestRemotes;
import com.telralix.nexus.git.utils.api.WithShellNativeGitUtils;
import com.telralix.nexus.git.utils.api.WithoutShellNativeGitUtils;
import com.telralix.nexus.git.utils.branch.BranchNameFinderBuilder;
import com.telralix.nexus.git.utils.commit.CommitHashFinderBuilder;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GitUtilsTest
{
  @TempDir
  Path dir;

  @Test
  void namesTheRemediationBranchWithinTheRefRules() throws Exception {
    VersionRemediationTitleGenerator generator = new VersionRemediationTitleGenerator();
    ComponentIdentifier guava = ComponentIdentifier.createMavenCoordinates("com.google.guava", "guava", "30.0-jre");

    String branch = generator.generateBranchNameForVersionRemediation("remediation", guava, "32.1.0-jre");
    assertEquals("remediation/com.google.guava/guava/jar-to-32.1.0-jre", branch);

    // Banned sequences and control characters go; a title over the limit ends in "_".
    Map<String, String> coordinates = new HashMap<>();
    coordinates.put("packageId", "lo..dash:\u0007x");
    coordinates.put("version", "1.0");
    ComponentIdentifier odd = new ComponentIdentifier("npm", coordinates);
    String sanitized = generator.generateBranchNameForVersionRemediation(null, odd, "2.0~rc.lock");
    assertEquals("lodashx-to-2.0rc", sanitized);
    GitBranchNameValidator.validate(sanitized);
    String shortened = new VersionRemediationTitleGenerator(50, 20)
        .generateBranchNameForVersionRemediation("remediation", guava, "32.1.0-jre");
    assertEquals("remediation/com.goo_", shortened);
  }

  @Test
  void refusesInvalidBranchNames() throws Exception {
    GitBranchNameValidator.validate("feature/fix-1.2");
    for (String name : Arrays.asList(null, " ", "a;b", "a$(id)", "-x", ".x", "a/.x", "x.lock", "a.lock/b", "a..b",
        "a\tb", "a\u007fb", "a b", "a~1", "a:b", "/a", "a/", "a//b", "a.", "a@{1}", "@")) {
      assertThrows(InvalidBranchNameException.class, () -> GitBranchNameValidator.validate(name), String.valueOf(name));
    }
  }

  @Test
  void findsBranchAndCommitFromTheEnvironmentOrTheRepository() throws Exception {
    String url = TestRemotes.create(dir, Collections.singletonMap("a.txt", "a\n"));
    String gitDir = dir.resolve("seed/.git").toString();
    String head;
    try (Git git = Git.open(dir.resolve("seed").toFile())) {
      head = git.getRepository().resolve("HEAD").name();
    }

    assertEquals(Optional.of("feature/x"), new BranchNameFinderBuilder()
        .withEnvironmentOverride(Collections.singletonMap("GIT_BRANCH", "origin/feature/x"))
        .withEnvironmentVariableDefault().withGitRepoAtPath(gitDir).build().getBranchName());
    Map<String, String> unset = new HashMap<>();
    unset.put("GIT_BRANCH", null);
    assertEquals(Optional.of("main"), new BranchNameFinderBuilder().withEnvironmentOverride(unset)
        .withEnvironmentVariableDefault().withGitRepoAtPath(gitDir).build().getBranchName());
    assertEquals(Optional.of("dev"), new BranchNameFinderBuilder().withGitRepoAtPath(dir.resolve("none").toString())
        .withFallback("dev").build().getBranchName());

    assertEquals(Optional.of(head), new CommitHashFinderBuilder().withEnvironmentVariableNamed("I13_NO_SUCH_VARIABLE")
        .withGitRepoAtPath(gitDir).build().tryGetCommitHash());
    assertEquals(Optional.empty(), new CommitHashFinderBuilder()
        .withGitRepoAtPath(url.substring("file://".length()) + "/missing").build().tryGetCommitHash());
  }

  @Test
  void checksNativeGitWithAndWithoutAShell() throws Exception {
    String git = findOnPath("git");
    Path broken = Files.createDirectory(dir.resolve("bin")).resolve("git");
    Files.writeString(broken, "#!/bin/sh\nexit 3\n");
    Files.setPosixFilePermissions(broken, PosixFilePermissions.fromString("rwxr-xr-x"));

    for (NativeGitUtils utils : List.of(new WithShellNativeGitUtils(), new WithoutShellNativeGitUtils())) {
      String name = utils.getClass().getSimpleName();
      assertTrue(utils.isNativeGitAvailable(null), name);
      assertTrue(utils.isNativeGitAvailable(git), name);
      assertFalse(utils.isNativeGitAvailable(broken.toString()), name);
      assertFalse(utils.isNativeGitAvailable(dir.resolve("missing/git").toString()), name);
      assertFalse(utils.isNativeGitAvailable("git"), name);
      assertFalse(utils.isNativeGitAvailable(findOnPath("sh")), name);
      assertThrows(IllegalArgumentException.class, () -> utils.createCommandList(null, List.of("a\"b")), name);
    }

    assertEquals(List.of("/bin/sh", "-c", "git log \"a b\""),
        new WithShellNativeGitUtils().createCommandList(null, List.of("log", "a b")));
    assertEquals(List.of("git", "log", "a b"), new WithoutShellNativeGitUtils().createCommandList(null, List.of("log", "a b")));

    assertInstanceOf(WithShellNativeGitUtils.class, new NativeGitUtilsProvider().get());
    System.setProperty(NativeGitUtilsProvider.NEXUS_GIT_UTILS_WITHOUT_SHELL, "TRUE");
    try {
      assertInstanceOf(WithoutShellNativeGitUtils.class, new NativeGitUtilsProvider().get());
    }
    finally {
      System.clearProperty(NativeGitUtilsProvider.NEXUS_GIT_UTILS_WITHOUT_SHELL);
    }
  }

  @Test
  void nativeGitMissingFromThePathIsUnavailable() throws Exception {
    ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), WithoutGitOnPath.class.getName());
    builder.environment().put("PATH", dir.toString());
    Process process = builder.redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());

    assertEquals(0, process.waitFor(), output);
    assertTrue(output.endsWith("false false"), output);
  }

  /**
   * Run in a JVM whose PATH holds no git.
   */
  static class WithoutGitOnPath
  {
    public static void main(final String[] args) {
      System.out.print(new WithShellNativeGitUtils().isNativeGitAvailable(null) + " "
          + new WithoutShellNativeGitUtils().isNativeGitAvailable(null));
    }
  }

  private static String findOnPath(final String name) {
    return Arrays.stream(System.getenv("PATH").split(java.io.File.pathSeparator))
        .map(p -> Path.of(p, name)).filter(Files::isExecutable).findFirst().orElseThrow().toString();
  }
}
