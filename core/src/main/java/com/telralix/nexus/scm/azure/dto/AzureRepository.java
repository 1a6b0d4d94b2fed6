/*
 * Maps one repository from Azure JSON and skips unknown fields; whether it is private comes from
 * the nested project.
 */
package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An Azure DevOps git repository: its clone URLs, default branch and project.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureRepository
{
  private String id;

  private String name;

  private String remoteUrl;

  private String sshUrl;

  private String webUrl;

  private String defaultBranch;

  private AzureProject project;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getRemoteUrl() {
    return remoteUrl;
  }

  public String getSshUrl() {
    return sshUrl;
  }

  public String getWebUrl() {
    return webUrl;
  }

  /**
   * @return the full ref, e.g. "refs/heads/main".
   */
  public String getDefaultBranch() {
    return defaultBranch;
  }

  public AzureProject getProject() {
    return project;
  }

  /**
   * A repository without a project counts as public (false); otherwise AzureProject.isPrivate
   * decides, and there any visibility other than "public", null included, means private.
   */
  public boolean isRepositoryPrivate() {
    return project != null && project.isPrivate();
  }
}
