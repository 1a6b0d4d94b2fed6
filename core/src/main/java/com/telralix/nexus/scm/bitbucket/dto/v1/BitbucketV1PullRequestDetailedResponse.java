/*
 * Jackson model of a Bitbucket Server pull request, exposed through the shared pull request
 * interfaces. BranchReferenceDeserializer parses the source and destination refs into two
 * BranchReference holders, and most accessors delegate to them. Head, branch name and head commit
 * come from the source ref. Base, base commit, repository and privacy come from the destination
 * ref. The links object is reduced to the self URL, timestamps are read as numbers, and the
 * textual state is mapped onto PullRequestState.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestResponse;
import com.telralix.nexus.scm.api.model.PullRequestState;
import com.telralix.nexus.scm.bitbucket.Link;
import com.telralix.nexus.scm.bitbucket.SelfLinkDeserializer;
import com.telralix.nexus.scm.bitbucket.dto.BranchReference;
import com.telralix.nexus.scm.bitbucket.dto.BranchReferenceDeserializer;

import java.util.Date;

/**
 * Bitbucket pull request details response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BitbucketV1PullRequestDetailedResponse
    implements PullRequest, PullRequestResponse, PullRequestLifecycleInfo
{

  /**
   * Starts as an empty reference so that delegating setters such as setHead work on an instance
   * never filled from JSON.
   */
  @JsonDeserialize(using = BranchReferenceDeserializer.class)
  private BranchReference fromRef = new BranchReference();

  @JsonDeserialize(using = BranchReferenceDeserializer.class)
  private BranchReference toRef = new BranchReference();

  private String title;

  @JsonProperty("description")
  private String body;

  /**
   * The JSON id field becomes the pull request number. It stays 0 if the field is absent.
   */
  @JsonProperty("id")
  private int number;

  @JsonDeserialize(using = SelfLinkDeserializer.class)
  @JsonProperty("links")
  private Link selfLink = new Link();

  /**
   * Shape.NUMBER makes Jackson expect these dates as numeric epoch timestamps rather than
   * formatted strings.
   */
  @JsonFormat(shape = JsonFormat.Shape.NUMBER)
  @JsonProperty("createdDate")
  private Date created;

  @JsonFormat(shape = JsonFormat.Shape.NUMBER)
  @JsonProperty("updatedDate")
  private Date updated;

  @JsonFormat(shape = JsonFormat.Shape.NUMBER)
  @JsonProperty("closedDate")
  private Date closed;

  @JsonProperty("state")
  private PullRequestState state;

  @Override
  public String getHead() {
    return fromRef.getId();
  }

  @Override
  public void setHead(String head) {
    this.fromRef.setId(head);
  }

  @Override
  public String getBase() {
    return toRef.getId();
  }

  @Override
  public void setBase(String base) {
    this.toRef.setId(base);
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public String getBody() {
    return body;
  }

  @Override
  public void setBody(String body) {
    this.body = body;
  }

  @Override
  public String getHeadCommitHash() {
    return fromRef.getLatestCommit();
  }

  @Override
  public void setHeadCommitHash(String headCommitHash) {
    this.fromRef.setLatestCommit(headCommitHash);
  }

  /**
   * The repository is read from the destination ref, the one the pull request targets.
   */
  @Override
  public String getRepository() {
    return toRef.getRepository();
  }

  @Override
  public void setRepository(String repository) {
    this.toRef.setRepository(repository);
  }

  @Override
  public int getNumber() {
    return number;
  }

  @Override
  public void setNumber(int number) {
    this.number = number;
  }

  @Override
  public String getUrl() {
    return selfLink.getHref();
  }

  @Override
  public void setUrl(String url) {
    this.selfLink.setHref(url);
  }

  @Override
  public Date getCreated() {
    return created;
  }

  @JsonIgnore
  @Override
  public Date getCreatedDate() {
    return created;
  }

  @Override
  public void setCreated(Date created) {
    this.created = created;
  }

  @Override
  public Date getUpdated() {
    return updated;
  }

  @Override
  public void setUpdated(Date updated) {
    this.updated = updated;
  }

  public Date getClosed() {
    return closed;
  }

  /**
   * The single closed timestamp serves as both the merged date and the closed date.
   */
  @JsonIgnore
  @Override
  public Date getMergedOrClosedDate() {
    return closed;
  }

  public void setClosed(Date closed) {
    this.closed = closed;
  }

  @Override
  public String getBaseCommitHash() {
    return toRef.getLatestCommit();
  }

  /**
   * Branch names are the ref ids, the same values that getHead and getBase return.
   */
  @Override
  public String getBranchName() {
    return getHead();
  }

  @Override
  public String getBaseBranchName() {
    return getBase();
  }

  @Override
  public void setBaseCommitHash(String baseCommitHash) {
    this.toRef.setLatestCommit(baseCommitHash);
  }

  @Override
  public PullRequestState getState() {
    return state;
  }

  @Override
  public void setState(PullRequestState state) {
    this.state = state;
  }

  @JsonSetter
  public void setState(String state) {
    if (state == null) {
      this.state = PullRequestState.UNKNOWN;
    }
    else {
      switch (state) {
        case "OPEN":
          this.state = PullRequestState.OPEN;
          break;
        case "MERGED":
          this.state = PullRequestState.MERGED;
          break;
        case "DECLINED":
          this.state = PullRequestState.CLOSED;
          break;
        default:
          this.state = PullRequestState.UNKNOWN;
      }
    }
  }

  /**
   * Privacy is reported for the destination repository.
   */
  @Override
  public boolean isRepositoryPrivate() {
    return toRef.isPrivate();
  }

  @Override
  public void setRepositoryPrivate(boolean isRepositoryPrivate) {
    this.toRef.setPrivate(isRepositoryPrivate);
  }

  /**
   * Shows the source and destination branch ids but leaves out the repository, the commit hashes
   * and the closed date.
   */
  @Override
  public String toString() {
    return "BitbucketPullRequestDetail{" +
        "source=" + getHead() +
        ", destination=" + getBase() +
        ", title='" + title + '\'' +
        ", body='" + body + '\'' +
        ", number=" + number +
        ", selfLink=" + selfLink +
        ", created=" + created +
        ", updated=" + updated +
        ", state=" + state +
        '}';
  }
}
