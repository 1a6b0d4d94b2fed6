/*
 * Describes a repository sync: which Git access to use, which base branch to check out, an
 * optional commit hash and the local directory. All fields are final, and all except the commit
 * hash are validated at construction.
 */
package com.telralix.nexus.iq.manager;

import com.telralix.nexus.git.utils.api.GitApi;

import java.io.File;

import org.apache.commons.lang3.Validate;

public class RepositorySyncCommand {
  private static final String REQUIRED_MSG = "'%s' is required";

  private final GitApi gitApi;
  private final String baseBranch;
  private final String baseCommitHash;
  private final File repositoryDirectory;

  /**
   * Leaves the commit hash null, which makes the sync executor use the branch-only clone-or-pull.
   */
  public RepositorySyncCommand(GitApi gitApi, String baseBranch, File repositoryDirectory) {
    this(gitApi, baseBranch, null, repositoryDirectory);
  }

  public RepositorySyncCommand(GitApi gitApi, String baseBranch, String baseCommitHash,
      File repositoryDirectory) {
    this.gitApi = Validate.notNull(gitApi, REQUIRED_MSG, "gitApi");
    this.baseBranch = Validate.notBlank(baseBranch, REQUIRED_MSG, "baseBranch");
    // Not validated. A null value selects the branch-only sync, while any non-null value, even an
    // empty string, selects the commit-specific one.
    this.baseCommitHash = baseCommitHash;
    this.repositoryDirectory = Validate.notNull(repositoryDirectory, REQUIRED_MSG, "repositoryDirectory");
  }

  public GitApi getGitApi() {
    return gitApi;
  }

  public String getBaseBranch() {
    return baseBranch;
  }

  public String getBaseCommitHash() {
    return baseCommitHash;
  }

  public File getRepositoryDirectory() {
    return repositoryDirectory;
  }

  @Override
  public String toString() {
    return new StringBuilder("RepositorySyncCommand{")
        .append("gitApi=").append(gitApi)
        .append(", baseBranch='").append(baseBranch).append('\'')
        .append(", baseCommitHash='").append(baseCommitHash).append('\'')
        .append(", repositoryDirectory=").append(repositoryDirectory)
        .append('}')
        .toString();
  }
}
