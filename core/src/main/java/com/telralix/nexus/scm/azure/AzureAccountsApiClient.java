package com.telralix.nexus.scm.azure;

import java.io.IOException;
import java.util.Set;

/**
 * An interface for talking to the Azure API's for working with accounts
 */
public interface AzureAccountsApiClient {

  /**
   * Get the list of Azure accounts that can be interacted with
   *
   * @return the list of available accounts
   */
  Set<String> getAccounts() throws IOException;
}
