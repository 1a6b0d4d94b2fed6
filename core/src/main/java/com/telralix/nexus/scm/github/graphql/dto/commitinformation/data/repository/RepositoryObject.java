/*
 * Commit object in the repository reply, holding the pull requests associated with that commit.
 */
package com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository;

import com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.associatedpullrequests.AssociatedPullRequests;

public class RepositoryObject {
  /**
   * Stays null until set, so callers must check it before reading edges.
   */
  private AssociatedPullRequests associatedPullRequests;

  public AssociatedPullRequests getAssociatedPullRequests() {
    return associatedPullRequests;
  }

  public void setAssociatedPullRequests(AssociatedPullRequests associatedPullRequests) {
    this.associatedPullRequests = associatedPullRequests;
  }
}
