package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.telralix.nexus.scm.api.model.Status;

/**
 * A status Azure created; Azure does not name the commit, so the client adds its sha.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureGitStatusResponse
    extends AzureStatus
    implements Status
{
  private Long id;

  private String creationDate;

  @JsonIgnore
  private String sha;

  public Long getId() {
    return id;
  }

  public String getCreationDate() {
    return creationDate;
  }

  public String getSha() {
    return sha;
  }

  public void setSha(final String sha) {
    this.sha = sha;
  }
}
