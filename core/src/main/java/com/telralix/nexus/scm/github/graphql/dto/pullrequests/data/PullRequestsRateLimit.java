/*
 * Holds the rateLimit block read beside a GraphQL query's data: the limit, this query's cost, the
 * remaining budget, the reset time and the node count.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "rateLimit" a query asks for beside its data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PullRequestsRateLimit
{
  private int limit;

  private int cost;

  private int remaining;

  /**
   * Kept as the raw string; no date parsing happens here.
   */
  private String resetAt;

  private int nodeCount;

  public int getLimit() {
    return limit;
  }

  public int getCost() {
    return cost;
  }

  public int getRemaining() {
    return remaining;
  }

  public String getResetAt() {
    return resetAt;
  }

  public int getNodeCount() {
    return nodeCount;
  }
}
