/*
 * Reads the current branch of a repository opened with BaseJGitFinder.getJGitRepository. The path
 * passed is null when none was given. The repository is closed through try-with-resources. Any
 * exception is logged at debug and becomes an empty Optional, which lets an aggregate finder move
 * on.
 */
package com.telralix.nexus.git.utils.branch;

import com.telralix.nexus.git.utils.common.BaseJGitFinder;

import java.util.Optional;

import org.eclipse.jgit.lib.Repository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Determines the branch name via JGit
 */
public class JGitBranchNameFinder extends BaseJGitFinder implements BranchNameFinder {

  private static final Logger log = LoggerFactory.getLogger(JGitBranchNameFinder.class);

  private final String repositoryPath;

  JGitBranchNameFinder() {
    this(null);
  }

  JGitBranchNameFinder(String repositoryPath) {
    this.repositoryPath = repositoryPath;
  }

  @Override
  public Optional<String> getBranchName() {
    try (Repository repository = getJGitRepository(repositoryPath)) {
      String branch = repository.getBranch();
      // If getBranch returns null, Optional.of throws, and the catch below turns that into an
      // empty result.
      return Optional.of(branch);
    }
    catch (Exception e) {
      log.debug("Failed to fetch branch name", e);
      return Optional.empty();
    }
  }

  @Override
  public String getDescription() {
    return "jGit";
  }
}
