/*
 * Pairs one search result node with its cursor string; both stay null until their setters run.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.search;

public class SearchEdge
{
  private String cursor;

  private SearchNode node;

  public String getCursor() {
    return cursor;
  }

  public void setCursor(String cursor) {
    this.cursor = cursor;
  }

  public SearchNode getNode() {
    return node;
  }

  public void setNode(SearchNode node) {
    this.node = node;
  }
}
