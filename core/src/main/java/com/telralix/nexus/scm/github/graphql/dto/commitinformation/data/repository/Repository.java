package com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.ref.RepositoryRef;

/**
 * The repository of the commit information query: whether it is private, the branch ref and the
 * commit object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Repository
{
  @JsonProperty("isPrivate")
  private boolean isPrivate;

  private RepositoryRef ref;

  @JsonProperty("object")
  private RepositoryObject repositoryObject;

  public boolean isPrivate() {
    return isPrivate;
  }

  public RepositoryRef getRef() {
    return ref;
  }

  public RepositoryObject getRepositoryObject() {
    return repositoryObject;
  }
}
