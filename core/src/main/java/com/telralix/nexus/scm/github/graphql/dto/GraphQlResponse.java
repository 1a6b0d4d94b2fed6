/*
 * Shared contract through which any GraphQL reply type exposes and accepts its error list.
 */
package com.telralix.nexus.scm.github.graphql.dto;

import java.util.List;

public interface GraphQlResponse {
  List<GraphQlError> getErrors();

  void setErrors(List<GraphQlError> errors);
}
