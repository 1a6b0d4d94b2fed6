/*
 * Connection of pull requests linked to a commit, held as a list of edges that each wrap one node.
 */
package com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.associatedpullrequests;

import java.util.List;

public class AssociatedPullRequests {
    private List<AssociatedPullRequestsEdge> edges;

    public List<AssociatedPullRequestsEdge> getEdges() {
        return edges;
    }

    public void setEdges(List<AssociatedPullRequestsEdge> edges) {
        this.edges = edges;
    }
}
