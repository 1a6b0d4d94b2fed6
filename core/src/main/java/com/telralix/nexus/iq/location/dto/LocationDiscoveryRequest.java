/*
 * Carries the inputs for a location discovery run: the components to look for, the Git access
 * object, the branch and the local repository directory. The constructor rejects missing values up
 * front, so each getter returns a non-null value and the branch is never blank.
 */
package com.telralix.nexus.iq.location.dto;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.git.utils.api.GitApi;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class LocationDiscoveryRequest {
  private static final String REQUIRED_MSG = "'%s' is required";

  private List<ComponentIdentifier> components;
  private GitApi gitApi;
  private String branch;
  private File repositoryDirectory;

  public LocationDiscoveryRequest(
      final List<ComponentIdentifier> components,
      final GitApi gitApi,
      final String branch,
      final File repositoryDirectory) {
    // Validate.notNull throws NullPointerException with the formatted message, for example
    // "'components' is required". An empty list is accepted.
    this.components = Validate.notNull(components, REQUIRED_MSG, "components");
    this.gitApi = Validate.notNull(gitApi, REQUIRED_MSG, "gitApi");
    // notBlank also rejects empty or whitespace-only text, throwing IllegalArgumentException for
    // those and NullPointerException for null.
    this.branch = Validate.notBlank(branch, REQUIRED_MSG, "branch");
    this.repositoryDirectory = Validate.notNull(repositoryDirectory, REQUIRED_MSG, "repositoryDirectory");
  }

  public List<ComponentIdentifier> getComponents() {
    return components;
  }

  public GitApi getGitApi() {
    return gitApi;
  }

  public String getBranch() {
    return branch;
  }

  public File getRepositoryDirectory() {
    return repositoryDirectory;
  }

  @Override
  public String toString() {
    return new StringBuilder("LocationDiscoveryRequest{")
        .append("components=").append(components)
        .append(", gitApi=").append(gitApi)
        .append(", branch='").append(branch).append('\'')
        .append(", repositoryDirectory=").append(repositoryDirectory)
        .append('}')
        .toString();
  }
}
