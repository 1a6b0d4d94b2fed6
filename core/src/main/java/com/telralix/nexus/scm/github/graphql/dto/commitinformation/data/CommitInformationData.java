/*
 * Wraps the "data" object of the commit information query, of which only "repository" is read;
 * Jackson drops any other keys.
 */
package com.telralix.nexus.scm.github.graphql.dto.commitinformation.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.Repository;

/**
 * "data" of the commit information query.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommitInformationData
{
  private Repository repository;

  public Repository getRepository() {
    return repository;
  }
}
