/*
 * Paged V2 repository response whose setter annotation makes Jackson build each list element as a
 * BitbucketV2Repository before storing it in values.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

public class BitbucketV2RepositoryPagedResponse extends BitbucketV2PagedResponse<BitbucketV2Repository> {
  @Override
  @JsonDeserialize(contentAs = BitbucketV2Repository.class)
  public void setValues(final List<BitbucketV2Repository> values) {
    this.values = values;
  }
}
