/*
 * Runs a remediation pull request from start to finish. It syncs the local repository to the base
 * branch, creates the pull request branch, has the dependency updaters move the remediation target
 * to the remediation version, commits and pushes, and then asks the hosting client to open the
 * pull request. One PullRequestResult is passed through every step, and each step records its
 * duration in milliseconds on it. The run stops before committing when no file changed.
 */
package com.telralix.nexus.iq.manager;

import com.google.common.base.Stopwatch;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.git.utils.api.GitApi;
import com.telralix.nexus.git.utils.api.GitException;
import com.telralix.nexus.iq.FormatSpecific;
import com.telralix.nexus.iq.manifests.DelegatingProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.ProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.go.GoModFileDependencyUpdater;
import com.telralix.nexus.iq.manifests.gradle.GroovyBuildFileDependencyUpdater;
import com.telralix.nexus.iq.manifests.maven.MavenProjectDependencyUpdater;
import com.telralix.nexus.iq.manifests.npm.NpmProjectDependencyUpdater;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.model.PullRequestResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PullRequestExecutor implements FormatSpecific {

  private static final Logger log = LoggerFactory.getLogger(PullRequestExecutor.class);

  /**
   * Tries the Maven, Groovy build file, npm and go.mod updaters through a single delegating
   * updater. The formats this executor reports as supported also come from it.
   */
  private final ProjectDependencyUpdater dependencyUpdater = new DelegatingProjectDependencyUpdater(
      Arrays.asList(
          new MavenProjectDependencyUpdater(),
          new GroovyBuildFileDependencyUpdater(),
          new NpmProjectDependencyUpdater(),
          new GoModFileDependencyUpdater())
  );

  public PullRequestResult execute(final PullRequestCommand command) throws GitException {
    GitApi git = command.getGitApi();
    File repository = command.getRepositoryDirectory();
    PullRequestResult result = new PullRequestResult();

    String baseBranch = command.getBaseBranch();
    // Passing the shared result lets the sync step set headRef and checkoutTime directly on the
    // pull request result.
    new RepositorySyncExecutor().execute(result, command.getRepositorySyncCommand());

    String pullRequestBranchName = command.getPullRequestBranchName();
    git.branch(repository, pullRequestBranchName);

    boolean updated = updateDependencies(result, repository, command.getRemediationTarget(),
        command.getRemediationVersion());
    // When no files changed, the result is returned with successful still false and with push and
    // pull request times at 0. Nothing is committed or pushed.
    if(!updated){
      log.debug("Not able to apply remediation, no changes recorded.");
      return result;
    }

    commitAndPush(result, git, repository, command.getCommitter(), command.getCommitterEmail(),
        command.getCommitMessage());

    createPullRequest(result, command.getGitApiClient(), baseBranch, pullRequestBranchName,
        command.getPullRequestContent(), command.getPullRequestTitle());
    // Reached only after commit, push and pull request creation have all succeeded. Any
    // GitException from those steps propagates, and no result is returned.
    result.setSuccessful(true);
    return result;
  }

  private boolean updateDependencies(PullRequestResult result, File repository,
      ComponentIdentifier remediationTarget, String remediationVersion) {
    Stopwatch stopwatch = Stopwatch.createStarted();
    Set<Path> updates = dependencyUpdater.updateProjectDependency(remediationTarget, repository.toPath(),
        remediationVersion);
    long elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
    result.setRemediationTime(elapsed);
    log.debug("File update time in directory {} is {}ms", repository, elapsed);
    // An empty set of changed paths is treated as nothing to remediate. The elapsed time is stored
    // before this check, so it is kept in either case.
    if (updates.isEmpty()) {
      return false;
    }
    return true;
  }

  private void commitAndPush(PullRequestResult result, GitApi git,
      File repository, String committer, String committerEmail, String commitMessage)
      throws GitException {
    Stopwatch stopwatch = Stopwatch.createStarted();
    // Commit and push are timed together as the push time. A failure in either one throws
    // GitException before that time is set.
    git.commit(repository, committer, committerEmail, commitMessage);
    git.push(repository);
    long elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
    result.setPushTime(elapsed);
    log.debug("Push update time in directory {} is {}ms", repository, elapsed);
  }

  private void createPullRequest(PullRequestResult result, GitApiClient gitApiClient,
      String baseBranch, String pullRequestBranchName, String pullRequestContent,
      String pullRequestTitle) throws GitException {
    try {
      Stopwatch stopwatch = Stopwatch.createStarted();
      // The pull request branch is passed before the base branch, and the title before the
      // content.
      PullRequestResponse pullRequest = gitApiClient
          .createPullRequest(pullRequestBranchName, baseBranch, pullRequestTitle, pullRequestContent);
      long elapsed = stopwatch.elapsed(TimeUnit.MILLISECONDS);
      result.setPullRequestUrl(pullRequest.getUrl());
      result.setPullRequestCreationTime(elapsed);
      log.debug("Pull request creation time for {} is {}ms", result.getPullRequestUrl(), elapsed);
    } catch (IOException e) {
      throw new GitException("Failed to create pull request", e);
    }
  }

  @Override
  public List<String> getSupportedFormats() {
    return dependencyUpdater.getSupportedFormats();
  }
}
