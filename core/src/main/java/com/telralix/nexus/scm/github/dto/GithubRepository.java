/*
 * Holds the fields read from a GitHub repository JSON object; the getters only return what was
 * read, and JSON keys not declared here are skipped instead of failing the read.
 */
package com.telralix.nexus.scm.github.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A GitHub repository, as the repository and repository-list calls return it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GithubRepository
{
  /**
   * Bound to the JSON key "private"; being a primitive, it stays false when the key is absent.
   */
  @JsonProperty("private")
  private boolean isPrivate;

  /**
   * Boxed, so isArchived can return null when no value was set, unlike the primitive private flag.
   */
  private Boolean archived;

  @JsonProperty("clone_url")
  private String cloneUrl;

  @JsonProperty("ssh_url")
  private String sshUrl;

  private String description;

  @JsonProperty("default_branch")
  private String defaultBranch;

  public boolean isPrivate() {
    return isPrivate;
  }

  public Boolean isArchived() {
    return archived;
  }

  public String getCloneUrl() {
    return cloneUrl;
  }

  public String getSshUrl() {
    return sshUrl;
  }

  public String getDescription() {
    return description;
  }

  public String getDefaultBranch() {
    return defaultBranch;
  }
}
