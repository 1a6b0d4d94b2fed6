/*
 * Represents one pull request and adapts it to PullRequestLifecycleInfo by turning raw fields into
 * the values that interface asks for. Branch names come from full refs by stripping "refs/heads/",
 * and commit hashes come from the nested CommitDetails. The state is mapped from the status text,
 * and the number is unboxed from pullRequestId. The interface-only getters carry @JsonIgnore, so
 * they are not serialized next to the raw fields they read.
 */
package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestState;

import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

/**
 * DTO for the Azure Data Transfer Object (DTO) which represents a Pull Request.
 */
public class AzurePullRequest implements PullRequestLifecycleInfo
{
  private String sourceRefName;

  private String targetRefName;

  private String title;

  private String description;

  private CommitDetails lastMergeSourceCommit;

  private CommitDetails lastMergeTargetCommit;

  private Repository repository;

  /**
   * The STRING shape makes Jackson write and read the date as a text value rather than as a
   * numeric timestamp.
   */
  @JsonFormat(shape = JsonFormat.Shape.STRING)
  private Date creationDate;

  @JsonFormat(shape = JsonFormat.Shape.STRING)
  private Date closedDate;

  /**
   * Boxed so that an absent id stays null; getNumber turns that null into an exception.
   */
  private Integer pullRequestId;

  private String url;

  private String status;

  private List<CommitDetails> commits;


  /**
   * Leaves every field null; the fields are then filled one by one through the setters.
   */
  public AzurePullRequest() {}

  /**
   * Constructor that sets refs and title
   * @param sourceBranchName source branch name
   * @param destinationBranchName the destination branch name
   * @param title the pull request title
   * @param description the pull request description
   */
  public AzurePullRequest(String sourceBranchName, String destinationBranchName, String title, String description)
  {
    // Branch names are stored as full refs, so "main" becomes "refs/heads/main"; getBranchName and
    // getBaseBranchName strip the prefix again.
    this.sourceRefName = "refs/heads/" + sourceBranchName;
    this.targetRefName = "refs/heads/" + destinationBranchName;
    this.title = title;
    this.description = description;
  }

  public String getSourceRefName() {
    return sourceRefName;
  }

  public void setSourceRefName(final String sourceRefName) {
    this.sourceRefName = sourceRefName;
  }

  public String getTargetRefName() {
    return targetRefName;
  }

  public void setTargetRefName(final String targetRefName) {
    this.targetRefName = targetRefName;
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

  public CommitDetails getLastMergeSourceCommit() {
    return lastMergeSourceCommit;
  }

  public void setLastMergeSourceCommit(final CommitDetails lastMergeSourceCommit) {
    this.lastMergeSourceCommit = lastMergeSourceCommit;
  }

  public CommitDetails getLastMergeTargetCommit() {
    return lastMergeTargetCommit;
  }

  public void setLastMergeTargetCommit(final CommitDetails lastMergeTargetCommit) {
    this.lastMergeTargetCommit = lastMergeTargetCommit;
  }

  public Repository getRepository() {
    return repository;
  }

  public void setRepository(final Repository repository) {
    this.repository = repository;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  @Override
  @JsonIgnore
  public Date getCreatedDate() {
    return creationDate;
  }

  public void setCreationDate(final Date creationDate) {
    this.creationDate = creationDate;
  }

  public Date getClosedDate() {
    return closedDate;
  }

  @Override
  @JsonIgnore
  public Date getMergedOrClosedDate() {
    return closedDate;
  }

  /**
   * Get the commit hash (sha) of the head commit
   * @return head commit hash
   */
  @Override
  public String getHeadCommitHash() {
    // A pull request without a source commit yields null rather than throwing.
    if (lastMergeSourceCommit == null) {
      return null;
    }
    return lastMergeSourceCommit.getCommitId();
  }

  /**
   * Get the commit hash (sha) of the base commit
   * @return base commit hash
   */
  @Override
  public String getBaseCommitHash() {
    // Mirrors getHeadCommitHash for the target side and gives null when lastMergeTargetCommit is
    // missing.
    if (lastMergeTargetCommit == null) {
      return null;
    }
    return lastMergeTargetCommit.getCommitId();
  }

  @Override
  public String getBranchName()
  {
    return getBranchNameFromRef(sourceRefName);
  }

  @Override
  public String getBaseBranchName()
  {
    return getBranchNameFromRef(targetRefName);
  }

  /**
   * replace removes every occurrence of the prefix, not just a leading one, so
   * "refs/heads/feature/x" gives "feature/x". A ref without the prefix comes back unchanged, and a
   * null ref gives null.
   */
  private static String getBranchNameFromRef(String ref)
  {
    if (ref == null) {
      return null;
    }
    return ref.replace("refs/heads/", "");
  }

  public void setClosedDate(final Date closedDate) {
    this.closedDate = closedDate;
  }

  public Integer getPullRequestId() {
    return pullRequestId;
  }

  @Override
  @JsonIgnore
  public int getNumber() {
    // Unboxing a null Integer would throw NullPointerException, so a missing id is reported as
    // IllegalStateException instead.
    if (pullRequestId == null) {
      throw new IllegalStateException("Pull request ID is not set");
    }
    return pullRequestId;
  }

  public void setPullRequestId(final Integer pullRequestId) {
    this.pullRequestId = pullRequestId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  public String getStatus() {
    return status;
  }

  @Override
  @JsonIgnore
  public PullRequestState getState()
  {
    if (this.status == null) {
      return PullRequestState.UNKNOWN;
    }
    // The match is exact and case sensitive, so any text outside the three cases, such as
    // "Active", falls through to UNKNOWN.
    switch(this.status) {
      case "active":
        return PullRequestState.OPEN;
      case "completed":
        return PullRequestState.MERGED;
      case "abandoned":
        return PullRequestState.CLOSED;
    }
    return PullRequestState.UNKNOWN;
  }

  public void setStatus(final String status) {
    this.status = status;
  }


  public List<CommitDetails> getCommits() {
    return commits;
  }

  public void setCommits(final List<CommitDetails> commits) {
    this.commits = commits;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", AzurePullRequest.class.getSimpleName() + "[", "]")
        .add("sourceRefName='" + sourceRefName + "'")
        .add("targetRefName='" + targetRefName + "'")
        .add("title='" + title + "'")
        .add("description='" + description + "'")
        .add("lastMergeSourceCommit=" + lastMergeSourceCommit)
        .add("lastMergeTargetCommit=" + lastMergeTargetCommit)
        .add("repository=" + repository)
        .add("creationDate=" + creationDate)
        .add("pullRequestId=" + pullRequestId)
        .add("url='" + url + "'")
        .add("status='" + status + "'")
        .add("commits='" + commits + "'")
        .toString();
  }
}
