package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An account (cloud organization, "accountName") or project collection (server, "name").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureAccount
{
  @JsonAlias("name")
  private String accountName;

  private String accountId;

  public String getAccountName() {
    return accountName;
  }

  public String getAccountId() {
    return accountId;
  }
}
