package com.telralix.nexus.scm.gitlab.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.Status;

/**
 * The commit status GitLab answers with: the request's fields, its id and the commit sha.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitlabStatus
    extends GitlabStatusRequest
    implements Status
{
  private Long id;

  private String sha;

  @JsonProperty("ref")
  private String ref;

  public Long getId() {
    return id;
  }

  public String getSha() {
    return sha;
  }

  public String getRef() {
    return ref;
  }
}
