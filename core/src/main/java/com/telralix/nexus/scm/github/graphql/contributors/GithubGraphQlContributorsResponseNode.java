/*
 * One commit in the contributors history, holding only its author.
 */
package com.telralix.nexus.scm.github.graphql.contributors;

class GithubGraphQlContributorsResponseNode {

  public GithubGraphQlContributorsResponseAuthor author;

}
