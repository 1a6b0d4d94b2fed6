package com.telralix.nexus.scm.api.model;

/**
 * What a provider answers when a pull request is created: at least its web URL.
 */
public interface PullRequestResponse
{
  String getUrl();

  void setUrl(String url);
}
