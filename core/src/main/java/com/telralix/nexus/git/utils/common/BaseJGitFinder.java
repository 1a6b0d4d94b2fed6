package com.telralix.nexus.git.utils.common;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * Opens the git repository that a finder reads.
 */
public abstract class BaseJGitFinder
{
  /**
   * Opens the repository whose git folder is at the path (e.g. {@code /work/project/.git}); a null
   * path means the repository around the current working directory.
   *
   * @throws IOException when there is no git repository there
   */
  protected Repository getJGitRepository(final String repositoryPath) throws IOException {
    final FileRepositoryBuilder builder = new FileRepositoryBuilder().setMustExist(true);
    if (repositoryPath == null) {
      builder.readEnvironment().findGitDir(new File(System.getProperty("user.dir")));
      if (builder.getGitDir() == null) {
        throw new IOException("No git repository found at " + System.getProperty("user.dir"));
      }
    }
    else if (new File(repositoryPath).isFile()) {
      // a ".git" file pointing at the git folder, as in a linked worktree or a submodule
      builder.setWorkTree(new File(repositoryPath).getParentFile());
    }
    else {
      builder.setGitDir(new File(repositoryPath));
    }
    return builder.build();
  }
}
