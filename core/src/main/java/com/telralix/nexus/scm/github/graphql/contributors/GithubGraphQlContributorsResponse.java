/*
 * Holds the parsed GraphQL reply for the contributors query, with the data tree and any errors
 * list exposed through accessors, and converts it into a ContributorPage. The provider checks the
 * errors first, then calls toContributorPage. That method walks repository, default branch, target
 * commit and history to read the author nodes and page info.
 */
package com.telralix.nexus.scm.github.graphql.contributors;

import com.telralix.nexus.scm.api.model.Contributor;
import com.telralix.nexus.scm.api.model.ContributorPage;
import com.telralix.nexus.scm.github.graphql.dto.GraphQlError;
import com.telralix.nexus.scm.github.graphql.dto.GraphQlResponse;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

class GithubGraphQlContributorsResponse
  implements GraphQlResponse
{
  private GithubGraphQlContributorsResponseData data;

  private List<GraphQlError> errors;

  public GithubGraphQlContributorsResponseData getData() {
    return data;
  }

  public void setData(final GithubGraphQlContributorsResponseData data) {
    this.data = data;
  }

  @Override
  public List<GraphQlError> getErrors() {
    return errors;
  }

  @Override
  public void setErrors(final List<GraphQlError> errors) {
    this.errors = errors;
  }

  @Override
  public String toString() {
    return "GithubGraphQlContributorsResponse{" +
        "data=" + data +
        ", errors=" + errors +
        '}';
  }

  public ContributorPage toContributorPage() {
    // A missing link anywhere down to the node list, or an empty list, yields an empty page with
    // hasNextPage false and no cursor, so a caller following hasNextPage stops there.
    if (this.isEmpty()) {
      return new ContributorPage(Collections.emptySet(), false, null);
    }

    List<GithubGraphQlContributorsResponseNode> nodes = this.data.repository.defaultBranchRef.target.history.nodes;
    // endCursor is handed back as the cursor to pass into the next call.
    String cursor = this.data.repository.defaultBranchRef.target.history.pageInfo.endCursor;
    boolean hasNextPage = this.data.repository.defaultBranchRef.target.history.pageInfo.hasNextPage;

    // Each commit author becomes a Contributor from the git name and email plus the GitHub login,
    // email and name, which are null when the commit has no linked account; collecting to a Set
    // merges repeats by Contributor equality, so a page of 100 commits can yield fewer
    // contributors.
    return new ContributorPage(nodes.stream().map(node -> new Contributor(
            node.author.name,
            node.author.email,
            Objects.isNull(node.author.user) ? null : node.author.user.login,
            Objects.isNull(node.author.user) ? null : node.author.user.email,
            Objects.isNull(node.author.user) ? null : node.author.user.name
        ))
        .collect(Collectors.toSet()), hasNextPage, cursor);
  }

  private boolean isEmpty() {
    // Short-circuits in path order, so each deeper link is dereferenced only after the earlier
    // ones are known to be non-null.
    return Objects.isNull(this.data)
        || Objects.isNull(this.data.repository)
        || Objects.isNull(this.data.repository.defaultBranchRef)
        || Objects.isNull(this.data.repository.defaultBranchRef.target)
        || Objects.isNull(this.data.repository.defaultBranchRef.target.history)
        || Objects.isNull(this.data.repository.defaultBranchRef.target.history.nodes)
        || this.data.repository.defaultBranchRef.target.history.nodes.isEmpty();
  }
}
