package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An Azure DevOps project; its visibility says whether its repositories are private.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureProject
{
  private String id;

  private String name;

  private String description;

  private String visibility;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getVisibility() {
    return visibility;
  }

  /**
   * Anything but "public" counts as private.
   */
  public boolean isPrivate() {
    return !"public".equalsIgnoreCase(visibility);
  }

  @Override
  public String toString() {
    return "AzureProject[name=" + name + ", visibility=" + visibility + "]";
  }
}
