/*
 * One pull request read from GraphQL JSON, with its head repository typed by the search DTO
 * SearchHeadRepository so both queries share one shape; getters only return what was read and
 * unknown keys are ignored.
 */
package com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.associatedpullrequests;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.search.SearchHeadRepository;

import java.util.Date;

/**
 * A pull request holding the commit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssociatedPullRequestsNode
{
  private SearchHeadRepository headRepository;

  private String baseRefName;

  /**
   * Commit id the base ref points at; headRefOid below is the same for the head ref.
   */
  private String baseRefOid;

  private String headRefName;

  private String headRefOid;

  /**
   * Primitive, so a missing "closed" key reads as false.
   */
  private boolean closed;

  private Date createdAt;

  private Date updatedAt;

  private String title;

  private String url;

  /**
   * Primitive, so a missing number reads as 0.
   */
  private int number;

  /**
   * Kept as the raw string; nothing maps it to an enum here.
   */
  private String state;

  public SearchHeadRepository getHeadRepository() {
    return headRepository;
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

  public boolean isClosed() {
    return closed;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public int getNumber() {
    return number;
  }

  public String getState() {
    return state;
  }
}
