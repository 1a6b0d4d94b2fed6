/*
 * Account linked to a commit author, with login, email and name.
 */
package com.telralix.nexus.scm.github.graphql.contributors;

class GithubGraphQlContributorsResponseUser {

  public String login;

  public String email;

  public String name;

}
