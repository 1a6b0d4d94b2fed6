package com.telralix.nexus.scm.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The pull requests that hold a commit, the newest commits of the default branch, and whether the
 * repository is private.
 */
public class CommitInformation
{
  private final List<PullRequest> pullRequests = new ArrayList<>();

  private final List<Commit> commits = new ArrayList<>();

  private boolean repositoryPrivate;

  public List<PullRequest> getPullRequests() {
    return pullRequests;
  }

  public void addPullRequest(final PullRequest pullRequest) {
    pullRequests.add(pullRequest);
  }

  public List<Commit> getCommits() {
    return commits;
  }

  public void addCommit(final Commit commit) {
    commits.add(commit);
  }

  public boolean isRepositoryPrivate() {
    return repositoryPrivate;
  }

  public void setRepositoryPrivate(final boolean repositoryPrivate) {
    this.repositoryPrivate = repositoryPrivate;
  }
}
