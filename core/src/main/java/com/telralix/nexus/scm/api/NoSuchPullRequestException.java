package com.telralix.nexus.scm.api;

/**
 * The repository, or the pull request in it, does not exist on the server.
 */
public class NoSuchPullRequestException
    extends Exception
{
  private static final long serialVersionUID = 1L;

  public NoSuchPullRequestException(final String org, final String repository) {
    super(String.format("Repository '%s/%s' not found", org, repository));
  }

  public NoSuchPullRequestException(final String org, final String repository, final int pullRequestNumber) {
    super(String.format("Pull request %d not found in repository '%s/%s'", pullRequestNumber, org, repository));
  }
}
