package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.telralix.nexus.scm.api.model.PullRequestResponse;

/**
 * The web URL of a pull request Bitbucket Cloud created.
 */
public class BitbucketV2PullRequestResponse
    implements PullRequestResponse
{
  private String url;

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public void setUrl(final String url) {
    this.url = url;
  }
}
