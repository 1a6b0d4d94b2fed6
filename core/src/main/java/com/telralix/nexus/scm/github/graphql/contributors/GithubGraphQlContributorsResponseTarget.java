/*
 * Target of the default branch reference, exposing its commit history.
 */
package com.telralix.nexus.scm.github.graphql.contributors;

class GithubGraphQlContributorsResponseTarget {

  public GithubGraphQlContributorsResponseHistory history;

}
