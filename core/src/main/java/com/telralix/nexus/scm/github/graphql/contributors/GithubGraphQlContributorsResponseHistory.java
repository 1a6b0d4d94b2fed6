/*
 * One page of commit history: commit nodes plus paging information.
 */
package com.telralix.nexus.scm.github.graphql.contributors;

import java.util.List;

class GithubGraphQlContributorsResponseHistory {

  public List<GithubGraphQlContributorsResponseNode> nodes;

  public GithubGraphQlContributorsResponsePageInfo pageInfo;

}
