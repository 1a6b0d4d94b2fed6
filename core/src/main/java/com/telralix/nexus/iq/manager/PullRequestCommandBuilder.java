/*
 * Fluent builder for PullRequestCommand: each with-method stores one value and returns the same
 * builder, so calls can be chained in any order. The builder performs no checks itself. All
 * validation happens in build, which passes the collected values to the package-private
 * constructor.
 */
package com.telralix.nexus.iq.manager;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.git.utils.api.GitApi;
import com.telralix.nexus.scm.api.GitApiClient;

import java.io.File;

public class PullRequestCommandBuilder {

  /**
   * Every field starts as null, and a field that is never set reaches the constructor as null and
   * makes build throw.
   */
  private GitApi gitApi;
  private GitApiClient gitApiClient;
  private ComponentIdentifier remediationTarget;
  private String remediationVersion;
  private File repositoryDirectory;
  private String baseBranch;
  private String pullRequestBranchName;
  private String committer;
  private String committerEmail;
  private String commitMessage;
  private String pullRequestContent;
  private String pullRequestTitle;

  /**
   * Calling a with-method again overwrites the earlier value, so the last call before build wins.
   */
  public PullRequestCommandBuilder withGitApi(final GitApi gitApi) {
    this.gitApi = gitApi;
    return this;
  }

  public PullRequestCommandBuilder withGitApiClient(final GitApiClient gitApiClient) {
    this.gitApiClient = gitApiClient;
    return this;
  }

  public PullRequestCommandBuilder withRemediationTarget(final ComponentIdentifier remediationTarget) {
    this.remediationTarget = remediationTarget;
    return this;
  }

  public PullRequestCommandBuilder withRemediationVersion(final String remediationVersion) {
    this.remediationVersion = remediationVersion;
    return this;
  }

  public PullRequestCommandBuilder withRepositoryDirectory(final File repositoryDirectory) {
    this.repositoryDirectory = repositoryDirectory;
    return this;
  }

  public PullRequestCommandBuilder withBaseBranch(final String baseBranch) {
    this.baseBranch = baseBranch;
    return this;
  }

  public PullRequestCommandBuilder withPullRequestBranchName(final String pullRequestBranchName) {
    this.pullRequestBranchName = pullRequestBranchName;
    return this;
  }

  public PullRequestCommandBuilder withCommitter(final String committer) {
    this.committer = committer;
    return this;
  }

  public PullRequestCommandBuilder withCommitterEmail(final String committerEmail) {
    this.committerEmail = committerEmail;
    return this;
  }

  public PullRequestCommandBuilder withCommitMessage(final String commitMessage) {
    this.commitMessage = commitMessage;
    return this;
  }

  public PullRequestCommandBuilder withPullRequestContent(final String pullRequestContent) {
    this.pullRequestContent = pullRequestContent;
    return this;
  }

  public PullRequestCommandBuilder withPullRequestTitle(final String pullRequestTitle) {
    this.pullRequestTitle = pullRequestTitle;
    return this;
  }

  /**
   * Can be called more than once, and each call creates a new command from the current values, so
   * the builder can be reused after changing some of them. Throws NullPointerException or
   * IllegalArgumentException when a required value is missing or blank. gitApi, baseBranch and
   * repositoryDirectory are checked before the other values.
   */
  public PullRequestCommand build() {
    return new PullRequestCommand(
        gitApi,
        gitApiClient,
        remediationTarget,
        remediationVersion,
        baseBranch,
        pullRequestBranchName,
        repositoryDirectory,
        committer,
        committerEmail,
        commitMessage,
        pullRequestContent,
        pullRequestTitle
    );
  }
}
