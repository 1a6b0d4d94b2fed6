/*
 * Provides two entry points over one sync step. One creates a fresh RepositorySyncResult; the
 * other fills a result supplied by the caller, which lets a subclass such as PullRequestResult
 * collect sync data alongside its own.
 */
package com.telralix.nexus.iq.manager;

import com.google.common.base.Stopwatch;
import com.telralix.nexus.git.utils.api.GitApi;
import com.telralix.nexus.git.utils.api.GitException;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clones or pulls the source repository at the base branch, or at a given commit, and records the resulting head
 * reference and checkout time.
 */
public class RepositorySyncExecutor {
  private static final Logger log = LoggerFactory.getLogger(RepositorySyncExecutor.class);

  public RepositorySyncResult execute(final RepositorySyncCommand command) throws GitException {
    RepositorySyncResult result = new RepositorySyncResult();
    execute(result, command);
    return result;
  }

  /**
   * Overwrites headRef and checkoutTime on the given result and changes nothing else on it.
   */
  public void execute(
      final RepositorySyncResult result,
      final RepositorySyncCommand command) throws GitException {
    syncRepository(result, command.getGitApi(), command.getRepositoryDirectory(),
        command.getBaseBranch(), command.getBaseCommitHash());
  }

  private void syncRepository(RepositorySyncResult result, GitApi git, File repository,
      String baseBranch, String baseCommitHash) throws GitException {
    Stopwatch stopwatch = Stopwatch.createStarted();
    // A null commit hash uses the two-argument clone-or-pull; otherwise the hash is passed as
    // well. If the call throws, the result keeps its earlier values.
    String headRef = baseCommitHash == null ? git.cloneOrPullRepository(repository, baseBranch) :
        git.cloneOrPullRepository(repository, baseBranch, baseCommitHash);
    result.setHeadRef(headRef);
    long elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
    result.setCheckoutTime(elapsed);
    log.debug("Checkout time into directory {} is {}ms", repository, elapsed);
  }
}
