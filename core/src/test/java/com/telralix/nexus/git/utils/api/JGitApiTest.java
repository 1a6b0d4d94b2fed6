/*
 * Exercises JGitApi against a fresh bare remote: cloning or pulling a branch, committing and
 * pushing, making branches, and a RepositorySyncExecutor that checks out either a branch head or a
 * given commit. The helpers clone into a named subfolder and push new a.txt content, returning the
 * value push gives back, which the tests compare with the head refs of syncs.
 */
package com.telralix.nexus.git.utils.api;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.telralix.nexus.iq.manager.RepositorySyncCommand;
import com.telralix.nexus.iq.manager.RepositorySyncExecutor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JGitApiTest
{
  @TempDir
  Path dir;

  private String remote;

  private GitApi git;

  /**
   * Runs before each test in that test's own temporary folder, so every test starts from a remote
   * whose main holds only a.txt with "one\n".
   */
  @BeforeEach
  void setUp() throws Exception {
    remote = TestRemotes.create(dir, Map.of("a.txt", "one\n"));
    git = new JGitApi(remote, "token");
  }

  @Test
  void syncsTheBranchHeadOrAGivenCommit() throws Exception {
    File first = clone("first");
    String initial = git.cloneOrPullRepository(first, "main");
    String second = change(first, "two\n");

    File other = Files.createDirectory(dir.resolve("other")).toFile();
    RepositorySyncExecutor sync = new RepositorySyncExecutor();
    // Given the initial commit, the sync checks out that commit even though the remote's main has
    // moved on, so a.txt still reads "one\n".
    assertEquals(initial, sync.execute(new RepositorySyncCommand(git, "main", initial, other)).getHeadRef());
    assertEquals("one\n", read(other));

    // A second sync of the same directory pulls: untracked files are cleaned, the branch is at the remote's head.
    Files.writeString(other.toPath().resolve("stray.txt"), "x");
    assertEquals(second, sync.execute(new RepositorySyncCommand(git, "main", other)).getHeadRef());
    assertEquals("two\n", read(other));
    assertTrue(Files.notExists(other.toPath().resolve("stray.txt")));

    // A well-formed commit id that the repository does not hold fails.
    assertThrows(GitException.class,
        () -> git.cloneOrPullRepository(other, "main", "0123456789012345678901234567890123456789"));
  }

  @Test
  void rejectsAPushBehindTheRemoteAndAnExistingBranch() throws Exception {
    File first = clone("first");
    File second = clone("second");
    change(first, "two\n");

    // The second clone still stands at the initial commit, so its new commit does not build on the
    // one pushed from first, and the push is refused.
    Files.writeString(second.toPath().resolve("a.txt"), "three\n");
    git.commit(second, "Tester", "tester@example.test", "Three");
    GitException rejected = assertThrows(GitException.class, () -> git.push(second));
    assertTrue(rejected.getMessage().contains("REJECTED_NONFASTFORWARD"), rejected.getMessage());

    assertNotEquals(null, git.branch(first, "fix"));
    // Creating a branch whose name already exists fails.
    assertThrows(GitException.class, () -> git.branch(first, "fix"));
  }

  @Test
  void cloneOfAMissingRepositoryFails() throws Exception {
    File target = Files.createDirectory(dir.resolve("target")).toFile();

    assertThrows(GitException.class,
        () -> new JGitApi("file://" + dir.resolve("missing.git"), "token").cloneOrPullRepository(target, "main"));
    // Even with a reachable remote, a missing branch fails.
    assertThrows(GitException.class, () -> git.cloneOrPullRepository(target, "no-such-branch"));
  }

  private File clone(final String name) throws Exception {
    File target = Files.createDirectory(dir.resolve(name)).toFile();
    git.cloneOrPullRepository(target, "main");
    return target;
  }

  /**
   * Commits and pushes new content of a.txt.
   */
  private String change(final File clone, final String content) throws Exception {
    Files.writeString(clone.toPath().resolve("a.txt"), content);
    git.commit(clone, "Tester", "tester@example.test", "Change");
    return git.push(clone);
  }

  private static String read(final File clone) throws Exception {
    return new String(Files.readAllBytes(clone.toPath().resolve("a.txt")), StandardCharsets.UTF_8);
  }
}
