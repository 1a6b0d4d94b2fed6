/*
 * Plain holder for one check run's name, status and required flag.
 */
package com.telralix.nexus.scm.github.graphql.dto.pullrequests.data;

public class CheckRun
{

  public String name;

  public String status;

  public boolean isRequired;

}
