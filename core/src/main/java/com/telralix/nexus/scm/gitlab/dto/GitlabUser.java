/*
 * Maps a GitLab user JSON object onto the shared User interface; web_url becomes the url.
 */
package com.telralix.nexus.scm.gitlab.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.User;

/**
 * A GitLab user: id, username and web_url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitlabUser
    implements User
{
  private Long id;

  private String username;

  @JsonProperty("web_url")
  private String url;

  /**
   * Has no JSON name of its own, so Jackson fills it only from a "globalId" key; otherwise it
   * stays null until setGlobalId is called.
   */
  private String globalId;

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(final Long id) {
    this.id = id;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public void setUsername(final String username) {
    this.username = username;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public void setUrl(final String url) {
    this.url = url;
  }

  @Override
  public String getGlobalId() {
    return globalId;
  }

  @Override
  public void setGlobalId(final String globalId) {
    this.globalId = globalId;
  }
}
