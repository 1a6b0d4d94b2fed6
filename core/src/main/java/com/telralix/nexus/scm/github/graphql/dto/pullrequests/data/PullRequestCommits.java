/*
 * Holds a pull request's commits as an array of commit nodes.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data;

public class PullRequestCommits
{
  public CommitNode[] nodes;
}
