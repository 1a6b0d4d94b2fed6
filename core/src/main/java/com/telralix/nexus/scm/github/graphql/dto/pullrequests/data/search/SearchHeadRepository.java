/*
 * The head repository of a pull request read from GraphQL JSON, used by both search results and
 * associated pull requests.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The repository a pull request's head branch lives in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchHeadRepository
{
  private String nameWithOwner;

  private String url;

  /**
   * Maps the GraphQL key isPrivate; false when absent.
   */
  @JsonProperty("isPrivate")
  private boolean isPrivate;

  public String getNameWithOwner() {
    return nameWithOwner;
  }

  public String getUrl() {
    return url;
  }

  public boolean isPrivate() {
    return isPrivate;
  }
}
