/*
 * One edge of the associated pull request connection; the pull request itself sits in its node.
 */
package com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.associatedpullrequests;

public class AssociatedPullRequestsEdge {
    private AssociatedPullRequestsNode node;

    public AssociatedPullRequestsNode getNode() {
        return node;
    }

    public void setNode(AssociatedPullRequestsNode node) {
        this.node = node;
    }
}
