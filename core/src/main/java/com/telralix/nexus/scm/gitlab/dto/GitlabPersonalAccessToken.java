package com.telralix.nexus.scm.gitlab.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal access token a request was made with, and its scopes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitlabPersonalAccessToken
{
  private Long id;

  private String name;

  private boolean active;

  private List<String> scopes = new ArrayList<>();

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public boolean isActive() {
    return active;
  }

  public List<String> getScopes() {
    return scopes;
  }
}
