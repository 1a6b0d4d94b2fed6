/*
 * Read-only view of a pull request's number, state, branches, commit hashes and key dates.
 */
package com.telralix.nexus.scm.api.model;

import java.util.Date;

public interface PullRequestLifecycleInfo
{
  int getNumber();

  PullRequestState getState();

  Date getCreatedDate();

  Date getMergedOrClosedDate();

  String getHeadCommitHash();

  String getBaseCommitHash();

  String getBranchName();

  String getBaseBranchName();
}
