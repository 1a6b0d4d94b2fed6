/*
 * Lists the project collections of an Azure server and returns their names as account names.
 * Authentication is basic, with the username and the token as the password, set on the
 * configuration it is given.
 */
package com.telralix.nexus.scm.azure;

import com.telralix.insight.client.utils.HttpClientUtils.Configuration;
import com.telralix.insight.client.utils.Result;
import com.telralix.insight.client.utils.SimpleAuthentication;
import com.telralix.nexus.scm.api.base.BaseGitAbstractClient;
import com.telralix.nexus.scm.azure.dto.AzureAccount;
import com.telralix.nexus.scm.azure.dto.AzureAccountsResponse;

import java.io.IOException;
import java.util.Set;
import java.util.stream.Collectors;

public class AzureServerAccountsApiClient extends BaseGitAbstractClient implements AzureAccountsApiClient {

  private static final String PROJECT_COLLECTIONS = "projectCollections";

  protected AzureServerAccountsApiClient(Configuration config, String username, String token) {
    // configureAuthentication is static so that it can run inside the super call, before the base
    // client uses the configuration.
    super(configureAuthentication(config, username, token), token);
    this.setUserId(username);
  }

  /**
   * Changes the passed config object and returns it, replacing any serverAuth it already had, so
   * callers sharing that object see the new authentication.
   */
  static Configuration configureAuthentication(final Configuration config,
                                               final String username,
                                               final String token) {
    SimpleAuthentication serverAuth = new SimpleAuthentication();
    serverAuth.setUsername(username);
    serverAuth.setPassword(token);
    config.setServerAuth(serverAuth);
    return config;
  }

  @Override
  protected String getApiClientId() {
    return "AzureServerAccountsApiClient";
  }

  @Override
  public Set<String> getAccounts() throws IOException {

    // Requests _apis/projectCollections with api-version 4.0 on the configured server, and parses
    // the response with the same DTO the cloud client uses for accounts.
    final Result result = path("_apis", PROJECT_COLLECTIONS).query("api-version", "4.0").get();
    final AzureAccountsResponse response = parseResult(result, AzureAccountsResponse.class);
    // Each collection's name is read through getAccountName, and the Set drops names that repeat.
    return response.getValue().stream().map(AzureAccount::getAccountName).collect(Collectors.toSet());
  }
}
