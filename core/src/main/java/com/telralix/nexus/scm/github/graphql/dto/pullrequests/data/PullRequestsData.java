/*
 * Top-level holder pairing a search result with rate-limit data; both fields stay null until their
 * setters are called.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data;

import com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.search.Search;

public class PullRequestsData
{

  private Search search;

  private PullRequestsRateLimit rateLimit;

  public Search getSearch() {
    return search;
  }

  public void setSearch(Search search) {
    this.search = search;
  }

  public PullRequestsRateLimit getRateLimit() {
    return rateLimit;
  }

  public void setRateLimit(PullRequestsRateLimit rateLimit) {
    this.rateLimit = rateLimit;
  }
}
