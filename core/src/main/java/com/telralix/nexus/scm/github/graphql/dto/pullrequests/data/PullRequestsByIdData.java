/*
 * Reads a GraphQL response in which the repository object holds one aliased pull request per
 * requested number. Jackson turns those aliases into map keys, and each value exposes its
 * lifecycle through PullRequestLifecycleInfo, renaming the GraphQL fields to the interface's
 * terms.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.telralix.nexus.scm.api.model.PullRequestLifecycleInfo;
import com.telralix.nexus.scm.api.model.PullRequestState;

import java.util.Date;
import java.util.Map;

/**
 * "data" of the pull-requests-by-number query: the repository holds one aliased field per number
 * (pullRequest7, ...), null for a number that does not exist.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PullRequestsByIdData
{
  /**
   * Keyed by the alias exactly as it came in the response; a value is null for a number with no
   * pull request, so callers must check each entry before use.
   */
  private Map<String, PullRequest> repository;

  public Map<String, PullRequest> getRepository() {
    return repository;
  }

  /**
   * One pull request's lifecycle.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
  public static class PullRequest
      implements PullRequestLifecycleInfo
  {
    /**
     * Bound straight from the field, as JsonAutoDetect allows, since the getters carry other
     * names; getState converts it on every call.
     */
    private String state;

    private int number;

    private Date createdAt;

    private Date closedAt;

    private String headRefName;

    private String headRefOid;

    private String baseRefName;

    private String baseRefOid;

    @Override
    public int getNumber() {
      return number;
    }

    @Override
    public PullRequestState getState() {
      // Converted on each call; what a null or unknown string yields is up to
      // PullRequestState.fromString.
      return PullRequestState.fromString(state);
    }

    @Override
    public Date getCreatedDate() {
      return createdAt;
    }

    @Override
    public Date getMergedOrClosedDate() {
      // closedAt serves as the merged-or-closed date.
      return closedAt;
    }

    @Override
    public String getHeadCommitHash() {
      // The oid of the head ref stands for the head commit hash, and the base ref's oid for the
      // base hash.
      return headRefOid;
    }

    @Override
    public String getBaseCommitHash() {
      return baseRefOid;
    }

    @Override
    public String getBranchName() {
      return headRefName;
    }

    @Override
    public String getBaseBranchName() {
      return baseRefName;
    }
  }
}
