/*
 * Repository in the contributors reply, holding only its default branch reference.
 */
package com.telralix.nexus.scm.github.graphql.contributors;

class GithubGraphQlContributorsResponseRepository {

  public GithubGraphQlContributorsResponseDefaultBranchRef defaultBranchRef;

}
