/*
 * Keeps only whether a search has more pages; the flag reads false when its key is absent.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Whether a search has more pages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchPageInfo
{
  private boolean hasNextPage;

  public boolean isHasNextPage() {
    return hasNextPage;
  }
}
