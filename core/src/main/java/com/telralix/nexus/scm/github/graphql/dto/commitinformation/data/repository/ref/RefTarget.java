package com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.ref;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The commit a branch ref points at, with its history.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefTarget
{
  private History history;

  public History getHistory() {
    return history;
  }
}
