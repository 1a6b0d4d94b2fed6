/*
 * Holds the display name of a pull request thread's author; Jackson uses the no-argument
 * constructor, and code can build one directly from a name.
 */
package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The author shown on a pull request thread.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureAuthor
{
  private String displayName;

  public AzureAuthor() {
  }

  public AzureAuthor(final String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }
}
