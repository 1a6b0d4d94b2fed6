/*
 * Immutable holder for a pull request to create; BitbucketV2PullRequestSerializer writes its JSON,
 * and the constructor takes the branches first and the text after, the reverse of
 * BitbucketV1PullRequest's order.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Body of Bitbucket Cloud's create-pull-request call.
 */
@JsonSerialize(using = BitbucketV2PullRequestSerializer.class)
public class BitbucketV2PullRequest
{
  private final String sourceBranchName;

  private final String destinationBranchName;

  private final String title;

  private final String description;

  /**
   * Stores the arguments unchecked; swapping the two branch names would create the pull request in
   * the opposite direction.
   */
  public BitbucketV2PullRequest(final String sourceBranchName,
                                final String destinationBranchName,
                                final String title,
                                final String description)
  {
    this.sourceBranchName = sourceBranchName;
    this.destinationBranchName = destinationBranchName;
    this.title = title;
    this.description = description;
  }

  public String getSourceBranchName() {
    return sourceBranchName;
  }

  public String getDestinationBranchName() {
    return destinationBranchName;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }
}
