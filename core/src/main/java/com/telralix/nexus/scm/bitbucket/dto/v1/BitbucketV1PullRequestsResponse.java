/*
 * Binds a Bitbucket Server pull request page to the shared PullRequest model.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.telralix.nexus.scm.api.model.PullRequest;

import java.util.List;

/**
 * A page of Bitbucket Server pull requests.
 */
public class BitbucketV1PullRequestsResponse
    extends BitbucketV1Page<PullRequest>
{
  /**
   * contentAs makes Jackson build each element as a BitbucketV1PullRequestDetailedResponse, so
   * that type must be assignable to PullRequest.
   */
  @Override
  @JsonDeserialize(contentAs = BitbucketV1PullRequestDetailedResponse.class)
  public void setValues(final List<PullRequest> values) {
    this.values = values;
  }
}
