/*
 * Immutable holder for the pull request to create: the constructor fixes all four values, and
 * BitbucketV1PullRequestSerializer, not Jackson's default bean mapping, writes the JSON.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Body of Bitbucket Server's create-pull-request call; the branches are plain names.
 */
@JsonSerialize(using = BitbucketV1PullRequestSerializer.class)
public class BitbucketV1PullRequest
{
  private final String title;

  private final String description;

  /**
   * fromRef is the source branch and toRef the target branch, both kept as the caller gives them.
   */
  private final String fromRef;

  private final String toRef;

  public BitbucketV1PullRequest(final String title, final String description, final String fromRef, final String toRef) {
    this.title = title;
    this.description = description;
    this.fromRef = fromRef;
    this.toRef = toRef;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getFromRef() {
    return fromRef;
  }

  public String getToRef() {
    return toRef;
  }
}
