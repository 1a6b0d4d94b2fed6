/*
 * Binds a Bitbucket Server repository page to the shared SCMRepository model.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.telralix.nexus.scm.api.model.SCMRepository;

import java.util.List;

/**
 * A page of Bitbucket Server repositories.
 */
public class BitbucketV1RepositoriesResponse
    extends BitbucketV1Page<SCMRepository>
{
  /**
   * BitbucketV1RepositoryListDeserializer builds the SCMRepository list from the JSON values
   * array, replacing Jackson's default element mapping.
   */
  @Override
  @JsonDeserialize(using = BitbucketV1RepositoryListDeserializer.class)
  public void setValues(final List<SCMRepository> values) {
    this.values = values;
  }
}
