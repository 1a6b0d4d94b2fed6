/*
 * Request body that lists the repositories to configure, tagged with the repository manager's
 * product name and version. All three fields are public, and the constructor stores the list
 * without copying it.
 */
package com.telralix.clm.dto.model.repository;

import java.util.List;

public class ConfigureRepositoriesRequest
{
  public String repositoryManagerProductName;

  public String repositoryManagerProductVersion;

  public List<RepositoryDTO> repositories;

  public ConfigureRepositoriesRequest() {
  }

  public ConfigureRepositoriesRequest(
      String repositoryManagerProductName,
      String repositoryManagerProductVersion,
      List<RepositoryDTO> repositories)
  {
    this.repositoryManagerProductName = repositoryManagerProductName;
    this.repositoryManagerProductVersion = repositoryManagerProductVersion;
    this.repositories = repositories;
  }
}
