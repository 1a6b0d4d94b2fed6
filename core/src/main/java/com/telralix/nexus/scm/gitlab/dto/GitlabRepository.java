/*
 * Holds a GitLab project's clone URLs, description, visibility and default branch as read from
 * JSON. Its identity is defined by the HTTP clone URL alone.
 */
package com.telralix.nexus.scm.gitlab.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import java.util.StringJoiner;

public class GitlabRepository
{
  @JsonProperty("http_url_to_repo")
  private String httpUrl;

  @JsonProperty("ssh_url_to_repo")
  private String sshUrl;

  private String description;
  
  /**
   * This is kept as the raw string from the JSON, with no mapping to an enum or a boolean.
   */
  private String visibility;
  
  @JsonProperty("default_branch")
  private String defaultBranch;

  public String getVisibility() {
    return visibility;
  }

  public void setVisibility(String visibility) {
    this.visibility = visibility;
  }

  public String getSshUrl() {
    return sshUrl;
  }

  public void setSshUrl(String sshUrl) {
    this.sshUrl = sshUrl;
  }

  public String getHttpUrl() {
    return httpUrl;
  }

  public void setHttpUrl(String httpUrl) {
    this.httpUrl = httpUrl;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDefaultBranch() {
    return defaultBranch;
  }

  public void setDefaultBranch(String defaultBranch) {
    this.defaultBranch = defaultBranch;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final GitlabRepository that = (GitlabRepository) o;
    // Only the HTTP clone URL decides equality, so two instances that differ in SSH URL, branch or
    // description are equal; two instances with null URLs are also equal.
    return Objects.equal(httpUrl, that.httpUrl);
  }

  @Override
  public int hashCode() {
    // This hashes the same single field that equals compares, which keeps the two consistent for
    // hash-based collections.
    return Objects.hashCode(httpUrl);
  }

  @Override
  public String toString() {
    // Unlike equals, this prints every field, which helps tell apart instances that compare equal.
    return new StringJoiner(", ", GitlabRepository.class.getSimpleName() + "[", "]")
        .add("httpUrl='" + httpUrl + "'")
        .add("sshUrl='" + sshUrl + "'")
        .add("description='" + description + "'")
        .add("visibility='" + visibility + "'")
        .add("defaultBranch='" + defaultBranch + "'")
        .toString();
  }
}
