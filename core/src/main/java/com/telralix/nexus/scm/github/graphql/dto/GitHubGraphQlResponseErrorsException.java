/*
 * Unchecked exception holding only a message, with no cause attached.
 */
package com.telralix.nexus.scm.github.graphql.dto;

public class GitHubGraphQlResponseErrorsException extends RuntimeException {
  public GitHubGraphQlResponseErrorsException(final String message) {
    super(message);
  }
}
