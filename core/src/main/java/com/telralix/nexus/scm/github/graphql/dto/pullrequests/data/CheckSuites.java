/*
 * Wraps a commit's check suites in a single nodes array.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data;

public class CheckSuites
{
  public CheckSuiteNode[] nodes;
}
