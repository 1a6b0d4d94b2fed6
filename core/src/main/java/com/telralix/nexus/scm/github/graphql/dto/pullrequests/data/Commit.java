/*
 * A commit's hash and check suites; a JSON key named oid also fills the hash.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data;

import com.fasterxml.jackson.annotation.JsonAlias;

public class Commit
{
  @JsonAlias("oid")
  public String commitHash;

  public CheckSuites checkSuites;
}
