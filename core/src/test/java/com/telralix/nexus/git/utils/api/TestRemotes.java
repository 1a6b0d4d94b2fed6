package com.telralix.nexus.git.utils.api;

import com.telralix.insight.scan.file.Workspace;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;

/**
 * Bare repositories on this machine, reached through file:// URLs, for the tests of git and remediation.
 */
public final class TestRemotes
{
  private TestRemotes() {
  }

  /**
   * Makes {@code dir/remote.git}, a bare repository whose branch main holds the given files in one commit.
   *
   * @return the repository's file:// URL
   */
  public static String create(final Path dir, final Map<String, String> files) throws IOException, GitAPIException {
    Path seed = dir.resolve("seed");
    try (Git git = Git.init().setInitialBranch("main").setDirectory(seed.toFile()).call()) {
      for (Map.Entry<String, String> file : files.entrySet()) {
        Workspace.write(seed, file.getKey(), file.getValue());
      }
      git.add().addFilepattern(".").call();
      git.commit().setAuthor("Seed", "seed@example.test").setCommitter("Seed", "seed@example.test")
          .setSign(false).setMessage("Initial commit").call();
    }
    Path bare = dir.resolve("remote.git");
    Git.cloneRepository().setURI(seed.toUri().toString()).setBare(true).setDirectory(bare.toFile()).call().close();
    return "file://" + bare.toAbsolutePath();
  }

  /**
   * The content of a file at the tip of a branch of the repository at the URL, or null when the branch or the file
   * is missing.
   */
  public static String read(final String url, final String branch, final String file) throws IOException {
    try (Git git = Git.open(Path.of(url.substring("file://".length())).toFile());
         RevWalk walk = new RevWalk(git.getRepository())) {
      Repository repository = git.getRepository();
      ObjectId tip = repository.resolve("refs/heads/" + branch);
      if (tip == null) {
        return null;
      }
      try (TreeWalk tree = TreeWalk.forPath(repository, file, walk.parseCommit(tip).getTree())) {
        return tree == null ? null
            : new String(repository.open(tree.getObjectId(0)).getBytes(), StandardCharsets.UTF_8);
      }
    }
  }
}
