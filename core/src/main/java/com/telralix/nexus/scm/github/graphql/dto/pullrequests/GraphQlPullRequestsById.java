/*
 * Top-level reply for the query that fetches pull requests by id. It pairs the data payload with
 * the error list through the shared GraphQlResponse contract, so one error check can serve this
 * reply and the others alike.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests;

import com.telralix.nexus.scm.github.graphql.dto.GraphQlError;
import com.telralix.nexus.scm.github.graphql.dto.GraphQlResponse;
import com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.PullRequestsByIdData;

import java.util.List;

public class GraphQlPullRequestsById implements GraphQlResponse {
  private PullRequestsByIdData data;

  private List<GraphQlError> errors;

  public PullRequestsByIdData getData() {
    return this.data;
  }

  public void setData(PullRequestsByIdData data) {
    this.data = data;
  }

  @Override
  public List<GraphQlError> getErrors() {
    return errors;
  }

  @Override
  public void setErrors(List<GraphQlError> errors) {
    this.errors = errors;
  }
}
