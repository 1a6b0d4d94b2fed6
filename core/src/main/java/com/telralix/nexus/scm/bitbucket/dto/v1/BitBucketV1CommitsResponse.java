/*
 * Binds a Bitbucket Server commit page to the shared Commit model.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.telralix.nexus.scm.api.model.Commit;
import com.telralix.nexus.scm.bitbucket.BitbucketCommitListDeserializer;

import java.util.List;

/**
 * A page of Bitbucket Server commits.
 */
public class BitBucketV1CommitsResponse
    extends BitbucketV1Page<Commit>
{
  /**
   * Jackson gives the JSON values array to BitbucketCommitListDeserializer, which builds the
   * Commit list instead of the default binding.
   */
  @Override
  @JsonDeserialize(using = BitbucketCommitListDeserializer.class)
  public void setValues(final List<Commit> values) {
    this.values = values;
  }
}
