/*
 * Top-level reply for the pull requests query. It pairs the data payload with the error list
 * through the shared GraphQlResponse contract, so error checks can handle every reply type the
 * same way.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests;

import com.telralix.nexus.scm.github.graphql.dto.GraphQlError;
import com.telralix.nexus.scm.github.graphql.dto.GraphQlResponse;
import com.telralix.nexus.scm.github.graphql.dto.pullrequests.data.PullRequestsData;

import java.util.List;

public class GraphQlPullRequests implements GraphQlResponse {
  private PullRequestsData data;

  private List<GraphQlError> errors;

  public PullRequestsData getData() {
    return data;
  }

  public void setData(PullRequestsData data) {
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
