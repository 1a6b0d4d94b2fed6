/*
 * The list is typed as PullRequest, but the setter annotation makes Jackson build each element as
 * a BitbucketV2PullRequestDetail.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.telralix.nexus.scm.api.model.PullRequest;

import java.util.List;

public class BitbucketV2PullRequestPagedResponse extends BitbucketV2PagedResponse<PullRequest> {
  @Override
  @JsonDeserialize(contentAs = BitbucketV2PullRequestDetail.class)
  public void setValues(List<PullRequest> values) {
    this.values = values;
  }
}
