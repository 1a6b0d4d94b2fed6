/*
 * Paging state: endCursor marks the position and hasNextPage tells whether more exist.
 */
package com.telralix.nexus.scm.github.graphql.contributors;

public class GithubGraphQlContributorsResponsePageInfo {

  public String endCursor;

  public boolean hasNextPage;

}
