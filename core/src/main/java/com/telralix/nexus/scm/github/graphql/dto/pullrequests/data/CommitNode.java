/*
 * Wraps a single commit as one entry of a commit list.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data;

public class CommitNode
{
  public Commit commit;
}
