/*
 * Lists the Azure accounts a user belongs to by calling a separate accounts host instead of the
 * configured server. It builds its own Configuration that copies connection settings from the
 * caller's config but points at that host. getAccounts first asks for the caller's profile to
 * learn its id, then requests accounts filtered by that member id, so each call makes two requests
 * in that order.
 */
package com.telralix.nexus.scm.azure;

import com.telralix.insight.client.utils.HttpClientUtils.Configuration;
import com.telralix.insight.client.utils.Result;
import com.telralix.nexus.scm.api.base.BaseGitAbstractClient;
import com.telralix.nexus.scm.azure.dto.AzureAccount;
import com.telralix.nexus.scm.azure.dto.AzureAccountsResponse;
import com.telralix.nexus.scm.azure.dto.AzureProfileResponse;

import java.io.IOException;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Implementation of {@link AzureAccountsApiClient} for interacting with Azure Cloud accounts
 */
public class AzureCloudAccountsApiClient extends BaseGitAbstractClient implements AzureAccountsApiClient {

  private static final String PROFILE = "profile";
  private static final String PROFILES = "profiles";
  private static final String ME = "me";

  private static final String ACCOUNTS = "accounts";
  private static final String MEMBER_ID = "memberId";

  protected AzureCloudAccountsApiClient(final Configuration config,
                                        final String username,
                                        final String token) {
    // Falls back to a fixed cloud accounts host when the caller gives no URL.
    this(config, username, token, "https://vssps.dev.azure.com");
  }

  protected AzureCloudAccountsApiClient(final Configuration config,
                                        final String username,
                                        final String token,
                                        final String cloudAccountsApiUrl) {
    // accountsConfig runs before super, because the base client needs the finished configuration
    // when it is constructed.
    super(accountsConfig(config, username, token, cloudAccountsApiUrl), token);
    // Records the given username as the user id on the base client.
    this.setUserId(username);
  }

  private static Configuration accountsConfig(final Configuration config,
                                             final String username,
                                             final String token,
                                             final String cloudAccountsApiUrl) {
    // A fresh Configuration is filled in here. accountsConfig only reads from the caller's config,
    // so that object is not changed by this copy.
    Configuration configuration = new Configuration();
    // The server URL is the one value not copied, so requests go to the accounts host instead of
    // the caller's server.
    configuration.setServerUrl(cloudAccountsApiUrl);
    configuration.setServerAdminUrl(config.getServerAdminUrl());
    configuration.setServerAuth(config.getServerAuth());
    configuration.setPkiAuth(config.getPkiAuth());
    configuration.setProxyHost(config.getProxyHost());
    configuration.setProxyPort(config.getProxyPort());
    configuration.setProxyExcludeHosts(config.getProxyExcludeHosts());
    configuration.setProxyAuth(config.getProxyAuth());
    configuration.setUserAgent(config.getUserAgent());
    configuration.setHttpClientProvider(config.getHttpClientProvider());
    configuration.setSocketTimeout(config.getSocketTimeout());
    configuration.setConnectTimeout(config.getConnectTimeout());
    // Authentication is applied after the copying, so it works on the copy and its copied
    // serverAuth.
    AzureApiClient.configureAuthentication(configuration, username, token);
    return configuration;
  }

  @Override
  protected String getApiClientId() {
    return "AzureCloudAccountsApiClient";
  }

  @Override
  public Set<String> getAccounts() throws IOException {
    // Sends segments _apis and accounts with api-version 4.0 and memberId set to the profile id,
    // which needs the profile request in getAzureUserId to succeed first. An IOException from
    // either request reaches the caller.
    final Result result = path("_apis", ACCOUNTS).query("api-version", "4.0", MEMBER_ID, getAzureUserId()).get();
    final AzureAccountsResponse response = parseResult(result, AzureAccountsResponse.class);
    // Collecting into a Set drops account names that appear twice.
    return response.getValue().stream().map(AzureAccount::getAccountName).collect(Collectors.toSet());
  }

  private String getAzureUserId() throws IOException {
    // Requests _apis/profile/profiles/me, and only the id of the parsed profile is used.
    final Result result = path("_apis", PROFILE, PROFILES, ME).query("api-version", "4.0").get();
    final AzureProfileResponse profileResponse = parseResult(result, AzureProfileResponse.class);
    return profileResponse.getId();
  }
}
