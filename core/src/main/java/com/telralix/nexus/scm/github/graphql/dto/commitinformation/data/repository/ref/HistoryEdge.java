/*
 * One edge in a ref history, wrapping a single commit node.
 */
package com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.ref;

public class HistoryEdge {
  private HistoryNode node;

  public HistoryNode getNode() {
    return node;
  }

  public void setNode(HistoryNode node) {
    this.node = node;
  }
}
