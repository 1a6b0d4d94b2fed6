/*
 * Carries a commit status for GitHub through the setters of the shared StatusRequest interface, so
 * calling code fills it the same way as the GitLab request. Jackson writes and reads each field
 * under its JSON name, targetUrl as target_url. The object is plain mutable state with no checks
 * on any value.
 */
package com.telralix.nexus.scm.github.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.StatusRequest;

/**
 * Body of GitHub's create-commit-status call: state, target_url, description, context.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GithubStatusRequest
    implements StatusRequest
{
  private String state;

  /**
   * Travels as "target_url" in JSON rather than under the Java field name.
   */
  @JsonProperty("target_url")
  private String targetUrl;

  private String description;

  /**
   * The status label; here it keeps the JSON name "context", while the GitLab request sends the
   * same value as "name".
   */
  private String context;

  @Override
  public String getState() {
    return state;
  }

  @Override
  public void setState(final String state) {
    this.state = state;
  }

  @Override
  public String getTargetUrl() {
    return targetUrl;
  }

  @Override
  public void setTargetUrl(final String targetUrl) {
    this.targetUrl = targetUrl;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(final String description) {
    this.description = description;
  }

  @Override
  public String getContext() {
    return context;
  }

  @Override
  public void setContext(final String context) {
    this.context = context;
  }
}
