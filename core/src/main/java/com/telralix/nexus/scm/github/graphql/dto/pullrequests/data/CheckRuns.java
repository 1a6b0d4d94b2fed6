/*
 * Wraps a group of check runs in a single nodes array.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data;

public class CheckRuns
{
  public CheckRun[] nodes;
}
