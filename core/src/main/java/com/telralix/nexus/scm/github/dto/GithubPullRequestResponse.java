/*
 * Reads GitHub's reply to a create call and skips every other field.
 */
package com.telralix.nexus.scm.github.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.PullRequestResponse;

/**
 * GitHub's answer to creating a pull request: its number and html_url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GithubPullRequestResponse
    implements PullRequestResponse
{
  /**
   * Read from "html_url", the browser link, rather than the API URL.
   */
  @JsonProperty("html_url")
  private String url;

  /**
   * Primitive, so it stays 0 when absent.
   */
  private int number;

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public void setUrl(final String url) {
    this.url = url;
  }

  public int getNumber() {
    return number;
  }
}
