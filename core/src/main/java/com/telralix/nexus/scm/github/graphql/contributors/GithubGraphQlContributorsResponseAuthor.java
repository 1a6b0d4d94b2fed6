/*
 * Commit author from the contributors reply: name, email and linked account.
 */
package com.telralix.nexus.scm.github.graphql.contributors;

class GithubGraphQlContributorsResponseAuthor {

  public String name;

  public String email;

  public GithubGraphQlContributorsResponseUser user;

}
