/*
 * Read-only pull request view that Jackson builds from a Bitbucket Cloud V2 JSON object through
 * the annotated constructor. The raw state string is mapped once, at construction, to the shared
 * PullRequestState enum. Commit hashes and branch names are read on demand from the source and
 * destination branch references, where source is the pull request head and destination its base.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestState;
import com.telralix.nexus.scm.bitbucket.dto.BranchReference;

import java.util.Date;

public class BitbucketV2PullRequestLifecycleInfo implements PullRequestLifecycleInfo {
  private final int id;

  private final PullRequestState state;

  /**
   * Dates arrive as strings; created_on and closed_on are bound both here and on the constructor
   * parameters.
   */
  @JsonProperty("created_on")
  @JsonFormat(shape = JsonFormat.Shape.STRING)
  private Date createdDate;

  @JsonProperty("closed_on")
  @JsonFormat(shape = JsonFormat.Shape.STRING)
  private Date closedDate;

  /**
   * Both branch references go through a custom deserializer, and the commit and branch getters
   * call methods on them without checking, so those getters need source and destination to be
   * non-null.
   */
  @JsonDeserialize(using = BitbucketV2BranchReferenceDeserializer.class)
  private BranchReference source;

  @JsonDeserialize(using = BitbucketV2BranchReferenceDeserializer.class)
  private BranchReference destination;

  public BitbucketV2PullRequestLifecycleInfo(@JsonProperty("id") final int id,
                                             @JsonProperty("state") final String state,
                                             @JsonProperty("created_on") final Date createdDate,
                                             @JsonProperty("closed_on") final Date closedDate,
                                             @JsonProperty("source") final BranchReference source,
                                             @JsonProperty("destination") final BranchReference destination) {
    this.id = id;
    // The state is converted here, so only the enum is kept and the raw string is dropped.
    this.state = mapState(state);
    this.createdDate = createdDate;
    this.closedDate = closedDate;
    this.source = source;
    this.destination = destination;
  }

  @Override
  public int getNumber() {
    return id;
  }

  @Override
  public PullRequestState getState() {
    return state;
  }

  @Override
  public Date getCreatedDate() {
    return createdDate;
  }

  @Override
  public Date getMergedOrClosedDate() {
    return closedDate;
  }

  @Override
  public String getHeadCommitHash() {
    return source.getLatestCommit();
  }

  @Override
  public String getBaseCommitHash() {
    return destination.getLatestCommit();
  }

  @Override
  public String getBranchName() {
    return source.getId();
  }

  @Override
  public String getBaseBranchName() {
    return destination.getId();
  }

  /**
   * Matching is exact and case-sensitive, so null, "draft" or lowercase "open" all become UNKNOWN;
   * SUPERSEDED and DECLINED both fold into CLOSED.
   */
  private PullRequestState mapState(final String state) {
    if (state == null) {
      return PullRequestState.UNKNOWN;
    }
    switch (state) {
      case "OPEN":
        return PullRequestState.OPEN;
      case "MERGED":
        return PullRequestState.MERGED;
      case "SUPERSEDED":
      case "DECLINED":
        return PullRequestState.CLOSED;
      default:
        return PullRequestState.UNKNOWN;
    }
  }
}
