/*
 * Returns the URL and numeric id of a pull request through the PullRequestResponse interface. Both
 * values come in through the only constructor and can be replaced later with the setters.
 */
package com.telralix.nexus.scm.azure.dto;

import com.telralix.nexus.scm.api.model.PullRequestResponse;

import java.util.StringJoiner;

/**
 * DTO for the Azure Pull Request Response JSON.
 */
public class AzurePullRequestResponse
    implements PullRequestResponse
{
  private String url;

  /**
   * Boxed, so a response built without an id keeps null here.
   */
  private Integer pullRequestId;

  public AzurePullRequestResponse(final String url, final Integer pullRequestId) {
    this.url = url;
    this.pullRequestId = pullRequestId;
  }

  public Integer getPullRequestId() {
    return pullRequestId;
  }

  public void setPullRequestId(final Integer pullRequestId) {
    this.pullRequestId = pullRequestId;
  }

  @Override
  public String getUrl()
  {
    return url;
  }

  @Override
  public void setUrl(final String url)
  {
    this.url = url;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", AzurePullRequestResponse.class.getSimpleName() + "[", "]")
        .add("url='" + url + "'")
        .add("pullRequestId=" + pullRequestId)
        .toString();
  }
}
