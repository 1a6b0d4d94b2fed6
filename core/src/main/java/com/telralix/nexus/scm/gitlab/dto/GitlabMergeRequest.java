/*
 * Builds the body of a GitLab merge request through setters; Jackson writes the branches as
 * source_branch and target_branch. Without @JsonIgnoreProperties, reading JSON with extra keys
 * into it fails under Jackson's default settings.
 */
package com.telralix.nexus.scm.gitlab.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of GitLab's create-merge-request call.
 */
public class GitlabMergeRequest
{
  /**
   * Held as a String, not a number.
   */
  private String id;

  /**
   * source_branch is the branch whose changes are merged; target_branch is the one they go into.
   */
  @JsonProperty("source_branch")
  private String sourceBranch;

  @JsonProperty("target_branch")
  private String targetBranch;

  private String title;

  private String description;

  public String getId() {
    return id;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public String getSourceBranch() {
    return sourceBranch;
  }

  public void setSourceBranch(final String sourceBranch) {
    this.sourceBranch = sourceBranch;
  }

  public String getTargetBranch() {
    return targetBranch;
  }

  public void setTargetBranch(final String targetBranch) {
    this.targetBranch = targetBranch;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }
}
