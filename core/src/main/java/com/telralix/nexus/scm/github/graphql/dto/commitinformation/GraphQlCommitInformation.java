/*
 * Top-level reply for the commit information query. It pairs the data payload with the error list
 * through the shared GraphQlResponse contract, so error checks can handle it like the other reply
 * types.
 */
package com.telralix.nexus.scm.github.graphql.dto.commitinformation;

import com.telralix.nexus.scm.github.graphql.dto.GraphQlError;
import com.telralix.nexus.scm.github.graphql.dto.GraphQlResponse;
import com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.CommitInformationData;

import java.util.List;

public class GraphQlCommitInformation implements GraphQlResponse {
  private CommitInformationData data;

  /**
   * Stored apart from data, so a reply can hold both a payload and errors at once.
   */
  private List<GraphQlError> errors;

  public CommitInformationData getData() {
    return data;
  }

  public void setData(CommitInformationData data) {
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
