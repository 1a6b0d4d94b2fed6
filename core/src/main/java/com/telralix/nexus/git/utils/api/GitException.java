package com.telralix.nexus.git.utils.api;

/**
 * A git operation that failed: a clone, pull, branch, commit or push, or the pull request that follows them.
 */
public class GitException extends Exception {
  public GitException(final String message) {
    super(message);
  }

  public GitException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
