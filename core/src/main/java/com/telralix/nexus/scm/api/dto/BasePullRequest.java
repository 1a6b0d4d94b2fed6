package com.telralix.nexus.scm.api.dto;

import com.telralix.nexus.scm.api.model.PullRequest;
import com.telralix.nexus.scm.api.model.PullRequestState;

import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * The title, repository and state every pull request form shares; subclasses hold the rest.
 */
public abstract class BasePullRequest
    implements PullRequest
{
  protected String title;

  protected String repository;

  protected PullRequestState state;

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public void setTitle(final String title) {
    this.title = title;
  }

  @Override
  public String getRepository() {
    return repository;
  }

  @Override
  public void setRepository(final String repository) {
    this.repository = repository;
  }

  @Override
  public PullRequestState getState() {
    return state;
  }

  @Override
  public void setState(final PullRequestState state) {
    this.state = state;
  }

  /**
   * The providers' JSON spells the state in lower or upper case, GitLab as "opened"; unknown text
   * gives UNKNOWN.
   */
  @JsonSetter("state")
  public void setState(final String state) {
    this.state = "opened".equalsIgnoreCase(state) ? PullRequestState.OPEN : PullRequestState.fromString(state);
  }
}
