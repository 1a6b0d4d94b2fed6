/*
 * Default branch reference whose target carries the commit history.
 */
package com.telralix.nexus.scm.github.graphql.contributors;

class GithubGraphQlContributorsResponseDefaultBranchRef {

  public GithubGraphQlContributorsResponseTarget target;

}
