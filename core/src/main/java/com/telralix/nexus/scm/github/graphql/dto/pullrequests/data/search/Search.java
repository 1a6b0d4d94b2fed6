/*
 * Holds one page of search results as a list of edges, with its paging info and the issueCount
 * total. Edges and pageInfo stay null until set, and issueCount defaults to 0.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.search;

import java.util.List;

public class Search
{

  private List<SearchEdge> edges;

  private SearchPageInfo pageInfo;

  private int issueCount;

  public List<SearchEdge> getEdges() {
    return edges;
  }

  public void setEdges(List<SearchEdge> edges) {
    this.edges = edges;
  }

  public SearchPageInfo getPageInfo() {
    return pageInfo;
  }

  public void setPageInfo(SearchPageInfo pageInfo) {
    this.pageInfo = pageInfo;
  }

  public int getIssueCount() {
    return issueCount;
  }

  public void setIssueCount(int issueCount) {
    this.issueCount = issueCount;
  }
}
