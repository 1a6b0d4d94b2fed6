/*
 * One pull request returned by a GraphQL search, read into private fields that have getters only;
 * unknown keys are skipped and nothing is checked or converted.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A pull request found by the search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchNode
{
  private SearchHeadRepository headRepository;

  private String url;

  private String title;

  /**
   * Primitive, so it reads as 0 when the key is missing.
   */
  private int number;

  private Date createdAt;

  private Date updatedAt;

  /**
   * The author's relation to the repository, kept as GraphQL's raw string.
   */
  private String authorAssociation;

  private String baseRefName;

  /**
   * Commit id the base ref points at; headRefOid below holds the head ref's.
   */
  private String baseRefOid;

  private String headRefName;

  private String headRefOid;

  public SearchHeadRepository getHeadRepository() {
    return headRepository;
  }

  public String getUrl() {
    return url;
  }

  public String getTitle() {
    return title;
  }

  public int getNumber() {
    return number;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }

  public String getAuthorAssociation() {
    return authorAssociation;
  }

  public String getBaseRefName() {
    return baseRefName;
  }

  public String getBaseRefOid() {
    return baseRefOid;
  }

  public String getHeadRefName() {
    return headRefName;
  }

  public String getHeadRefOid() {
    return headRefOid;
  }
}
