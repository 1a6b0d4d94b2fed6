package com.telralix.nexus.scm.github.graphql.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An entry of a GraphQL response's "errors": the message, the error type (e.g. "NOT_FOUND") and the
 * path of the field it concerns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphQlError
{
  private String message;

  private String type;

  private List<String> path;

  public String getMessage() {
    return message;
  }

  public String getType() {
    return type;
  }

  public List<String> getPath() {
    return path;
  }
}
