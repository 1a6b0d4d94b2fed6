/*
 * Holds one GitLab merge request as read from JSON and exposes it through the generic pull-request
 * interfaces. GitLab field names such as iid, source_branch and description are mapped onto the
 * generic number, head and body. Setting the web URL also derives the repository URL. Fields
 * GitLab does not send are answered with fixed values.
 */
package com.telralix.nexus.scm.gitlab.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.dto.BasePullRequest;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestResponse;
import com.telralix.nexus.scm.api.model.PullRequestState;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class GitlabMergeRequestResponse
    extends BasePullRequest
    implements PullRequest, PullRequestResponse, PullRequestLifecycleInfo
{
  /**
   * Jackson fills this field directly under web_url, which skips setUrl; the repository is derived
   * only when setUrl is called.
   */
  @JsonProperty("web_url")
  private String url;

  private int iid;

  private String description;

  private String sha;

  @JsonProperty("target_branch")
  private String targetBranch;

  @JsonProperty("source_branch")
  private String sourceBranch;

  @JsonProperty("created_at")
  private Date createdAt;

  @JsonProperty("updated_at")
  private Date updatedAt;

  @JsonProperty("closed_at")
  private Date closedAt;

  @JsonProperty("merged_at")
  private Date mergedAt;

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public void setUrl(final String url) {
    this.url = url;
    setRepository(
        StringUtils.removeEnd(
            StringUtils.removeEnd(
                StringUtils.substringBeforeLast(StringUtils.appendIfMissing(url, "/"), "/merge_requests/"),
                "/-"
            ),
            "/"));
  }

  @Override
  @JsonProperty("source_branch")
  public String getHead() {
    return sourceBranch;
  }

  @Override
  @JsonProperty("source_branch")
  public void setHead(String head) {
    this.sourceBranch = head;
  }

  @Override
  @JsonProperty("target_branch")
  public String getBase() {
    return targetBranch;
  }

  @Override
  @JsonProperty("target_branch")
  public void setBase(String base) {
    this.targetBranch = base;
  }

  @Override
  @JsonProperty("description")
  public String getBody() {
    return description;
  }

  @Override
  @JsonProperty("description")
  public void setBody(String body) {
    this.description = body;
  }

  @Override
  @JsonProperty("sha")
  public String getHeadCommitHash() {
    return this.sha;
  }

  @Override
  @JsonProperty("sha")
  public void setHeadCommitHash(String headCommitHash) {
    this.sha = headCommitHash;
  }

  @Override
  @JsonProperty("iid")
  public int getNumber() {
    return iid;
  }

  @Override
  @JsonProperty("iid")
  public void setNumber(int number) {
    this.iid = number;
  }

  @Override
  @JsonProperty("created_at")
  public Date getCreated() {
    return createdAt;
  }

  /**
   * Returns the same value as getCreated but is excluded from JSON, so the creation date is
   * written only once, under created_at.
   */
  @Override
  @JsonIgnore
  public Date getCreatedDate() {
    return createdAt;
  }

  @Override
  @JsonProperty("created_at")
  public void setCreated(Date created) {
    this.createdAt = created;
  }

  @Override
  @JsonProperty("updated_at")
  public Date getUpdated() {
    return updatedAt;
  }

  @Override
  @JsonProperty("updated_at")
  public void setUpdated(Date updated) {
    this.updatedAt = updated;
  }

  @JsonProperty("closed_at")
  public Date getClosed() {
    return closedAt;
  }

  @JsonProperty("closed_at")
  public void setClosed(Date closedAt) {
    this.closedAt = closedAt;
  }

  @JsonProperty("merged_at")
  public Date getMerged() {
    return mergedAt;
  }

  @Override
  @JsonIgnore
  public Date getMergedOrClosedDate() {
    // The date depends on the state held by the base class: CLOSED returns closed_at, MERGED
    // returns merged_at, and any other state (for example open) returns null even if a date is
    // present.
    return state == PullRequestState.CLOSED ? getClosed() : (state == PullRequestState.MERGED ? getMerged() : null);
  }

  @JsonProperty("merged_at")
  public void setMerged(Date mergedAt) {
    this.mergedAt = mergedAt;
  }

  @Override
  public String getBaseCommitHash() {
    // Always null, which matches the no-op setter below.
    return null;
  }

  @Override
  public String getBranchName() {
    // This aliases the source branch, so it always equals getHead.
    return this.getHead();
  }

  @Override
  public String getBaseBranchName() {
    return this.getBase();
  }

  // GitLab information does not contain this field, so this method will be no-op
  @Override
  public void setBaseCommitHash(final String baseCommitHash) {
  }

  // GitLab information does not contain this field, so the repository is always reported as private
  @Override
  public boolean isRepositoryPrivate() {
    return true;
  }

  // GitLab information does not contain this field, so this method will be no-op
  @Override
  public void setRepositoryPrivate(final boolean isRepositoryPrivate) {
  }

  @Override
  public String toString() {
    // Only the identifying fields and title are printed; the URL, description and dates are left
    // out.
    final StringBuilder sb = new StringBuilder("GitlabMergeRequestResponse{");
    sb.append("iid=").append(iid);
    sb.append(", title='").append(getTitle()).append('\'');
    sb.append(", targetBranch='").append(targetBranch).append('\'');
    sb.append(", sourceBranch='").append(sourceBranch).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
