/*
 * Bundles every input needed to sync a repository, apply a dependency remediation on a new branch,
 * commit it and open a pull request. Instances are made through PullRequestCommandBuilder, and the
 * constructor validates each value so that a built command is complete. The Git access object,
 * base branch and repository directory are kept in a nested RepositorySyncCommand, which the
 * executor passes straight to the sync step. The matching getters read through to that nested
 * command.
 */
package com.telralix.nexus.iq.manager;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.git.utils.api.GitApi;
import com.telralix.nexus.scm.api.GitApiClient;

import java.io.File;

import org.apache.commons.lang3.Validate;

public class PullRequestCommand {
  private static final String REQUIRED_MSG = "'%s' is required";

  private final GitApiClient gitApiClient;
  private final ComponentIdentifier remediationTarget;
  private final String remediationVersion;
  private final String pullRequestBranchName;
  private final String committer;
  private final String committerEmail;
  private final String commitMessage;
  private final String pullRequestContent;
  private final String pullRequestTitle;
  /**
   * Shared with the sync step so that both use the same Git access, base branch and directory. It
   * is built without a commit hash, so the sync always follows the branch head.
   */
  private final RepositorySyncCommand repositorySyncCommand;

  /**
   * Use {@link PullRequestCommandBuilder} to create instances.
   */
  PullRequestCommand(
      final GitApi gitApi,
      final GitApiClient gitApiClient,
      final ComponentIdentifier remediationTarget,
      final String remediationVersion,
      final String baseBranch,
      final String pullRequestBranchName,
      final File repositoryDirectory,
      final String committer,
      final String committerEmail,
      final String commitMessage,
      final String pullRequestContent,
      final String pullRequestTitle) {
    // Built first, so a missing gitApi, a blank baseBranch or a null repositoryDirectory fails
    // inside RepositorySyncCommand before the remaining fields are checked.
    this.repositorySyncCommand = new RepositorySyncCommand(gitApi, baseBranch, repositoryDirectory);
    this.gitApiClient = Validate.notNull(gitApiClient, REQUIRED_MSG, "gitApiClient");
    this.remediationTarget = Validate.notNull(remediationTarget, REQUIRED_MSG, "remediationTarget");
    this.remediationVersion = Validate.notBlank(remediationVersion, REQUIRED_MSG, "remediationVersion");
    this.pullRequestBranchName = Validate.notBlank(pullRequestBranchName, REQUIRED_MSG, "pullRequestBranchName");
    // Committer name and email must be non-null but, unlike the other strings, may be empty or
    // blank.
    this.committer = Validate.notNull(committer, REQUIRED_MSG, "committer");
    this.committerEmail = Validate.notNull(committerEmail, REQUIRED_MSG, "committerEmail");
    // notBlank throws IllegalArgumentException for empty or whitespace-only text and
    // NullPointerException for null, each with a message such as "'commitMessage' is required".
    this.commitMessage = Validate.notBlank(commitMessage, REQUIRED_MSG, "commitMessage");
    this.pullRequestContent = Validate.notBlank(pullRequestContent, REQUIRED_MSG, "pullRequestContent");
    this.pullRequestTitle = Validate.notBlank(pullRequestTitle, REQUIRED_MSG, "pullRequestTitle");
  }

  public GitApiClient getGitApiClient() {
    return gitApiClient;
  }

  public ComponentIdentifier getRemediationTarget() {
    return remediationTarget;
  }

  public String getRemediationVersion() {
    return remediationVersion;
  }

  public String getPullRequestBranchName() {
    return pullRequestBranchName;
  }

  public String getCommitter() {
    return committer;
  }

  public String getCommitterEmail() {
    return committerEmail;
  }

  public String getCommitMessage() {
    return commitMessage;
  }

  public String getPullRequestContent() {
    return pullRequestContent;
  }

  public String getPullRequestTitle() {
    return pullRequestTitle;
  }

  public RepositorySyncCommand getRepositorySyncCommand() {
    return repositorySyncCommand;
  }

  /**
   * These three accessors delegate to the nested sync command instead of holding their own copies
   * of the values.
   */
  public GitApi getGitApi() {
    return repositorySyncCommand.getGitApi();
  }

  public File getRepositoryDirectory() {
    return repositorySyncCommand.getRepositoryDirectory();
  }

  public String getBaseBranch() {
    return repositorySyncCommand.getBaseBranch();
  }

  @Override
  public String toString() {
    return new StringBuilder("PullRequestCommand{")
        .append(", repositorySyncCommand=").append(repositorySyncCommand)
        .append(", gitApiClient=").append(gitApiClient)
        .append(", remediationTarget=").append(remediationTarget)
        .append(", remediationVersion='").append(remediationVersion).append('\'')
        .append(", pullRequestBranchName='").append(pullRequestBranchName).append('\'')
        .append(", committer='").append(committer).append('\'')
        .append(", committerEmail='").append(committerEmail).append('\'')
        .append(", commitMessage='").append(commitMessage).append('\'')
        .append(", pullRequestContent='").append(pullRequestContent).append('\'')
        .append(", pullRequestTitle='").append(pullRequestTitle).append('\'')
        .append('}')
        .toString();
  }
}
