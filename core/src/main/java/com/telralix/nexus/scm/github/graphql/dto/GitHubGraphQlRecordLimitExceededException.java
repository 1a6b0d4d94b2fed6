/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.telralix.nexus.scm.github.graphql.dto;

public class GitHubGraphQlRecordLimitExceededException extends RuntimeException {
  public GitHubGraphQlRecordLimitExceededException(final String message) {
    super(message);
  }
}
