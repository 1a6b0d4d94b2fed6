package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The profile of the signed-in user; its id is the member id accounts are listed for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureProfileResponse
{
  private String id;

  private String displayName;

  private String emailAddress;

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getEmailAddress() {
    return emailAddress;
  }
}
