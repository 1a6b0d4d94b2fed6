/*
 * Enumerates every repository reachable with a username and token. It first gets account names
 * from an accounts client, then lists the git repositories under each account and maps each one to
 * an SCMRepository. The constructor picks the cloud or server accounts client from whether the
 * configured server URL is cloud-hosted. An account whose listing fails is logged and skipped, so
 * one bad account does not stop the others.
 */
package com.telralix.nexus.scm.azure;

import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.nexus.scm.SourceControlProvider;
import com.telralix.nexus.scm.api.GeneralSCMApiClient;
import com.telralix.nexus.scm.api.base.BaseGitAbstractClient;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.RateLimitsResponse;
import com.telralix.nexus.scm.api.model.SCMRepository;
import com.telralix.nexus.scm.azure.dto.AzureRepositoriesResponse;
import com.telralix.nexus.scm.common.URLEncoderUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureGeneralSCMApiClient extends BaseGitAbstractClient implements GeneralSCMApiClient {

  private static final Logger log = LoggerFactory.getLogger(AzureGeneralSCMApiClient.class);

  private final AzureAccountsApiClient azureAccountsApiClient;

  public AzureGeneralSCMApiClient(final HttpClientUtils.Configuration config,
                                  final String username,
                                  final String token) {
    // The server accounts client is built first, as an argument, and sets a SimpleAuthentication
    // on this same config object. AzureApiClient.configureAuthentication is then applied to it in
    // the delegated constructor.
    this(config, username, token, AzureApiClientUtils.isCloudHosted(config.getServerUrl()) ? new AzureCloudAccountsApiClient(config, username,
        token) : new AzureServerAccountsApiClient(config, username, token));
  }

  /**
   * Lets a caller supply any accounts client, which decides which accounts are listed.
   */
  protected AzureGeneralSCMApiClient(final HttpClientUtils.Configuration config,
                                     final String username,
                                     final String token,
                                     final AzureAccountsApiClient azureAccountsApiClient) {
    super(AzureApiClient.configureAuthentication(config, username, token),
        token);
    this.azureAccountsApiClient = azureAccountsApiClient;
  }

  @Override
  public List<SCMRepository> listAllRepositories() throws IOException {
    // Makes one repository request per account name. For example, with accounts a and b where b's
    // request throws, the result holds only a's repositories. An IOException from getAccounts
    // itself is not caught and reaches the caller.
    return azureAccountsApiClient.getAccounts().stream()
        .map(accountName -> {
          try {
            return getRepositoriesForAccount(accountName);
          }
          catch (IOException e) {
            log.error("Unable to get repositories for account '{}'", accountName);
            log.info("Attempting to continue to load repositories for other accounts");
            // A null here marks a failed account, and the filter below removes it before the lists
            // are flattened.
            return null;
          }
        })
        .filter(Objects::nonNull)
        .flatMap(Collection::stream)
        .collect(Collectors.toList());
  }

  @Override
  public RateLimitsResponse listAllRateLimits() {
    // Rate limits are not supported, so every call throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public AzureApiClientUtils getClientUtils() {
    // Returns a new instance on each call, and getRepositoriesForAccount calls it once per
    // repository.
    return new AzureApiClientUtils();
  }

  @Override
  protected String getApiClientId() {
    return "AzureGeneralAPI";
  }

  private List<SCMRepository> getRepositoriesForAccount(final String account) throws IOException {
    // The account name goes through tryEncode before it becomes the first path segment, ahead of
    // _apis, git and repositories.
    final Result result = path(URLEncoderUtils.tryEncode(account), "_apis", "git", "repositories").query("api-version", "4.0").get();
    final AzureRepositoriesResponse response = parseResult(result, AzureRepositoriesResponse.class);

    return response.getValue().stream().map(repo -> {
      // Namespace and project are taken from this encoded URL, and the SCMRepository constructor
      // then passes them through tryDecode.
      final String httpCloneUrl = URLEncoderUtils.encodeURL(repo.getRemoteUrl());
      final String sshCloneUrl = repo.getSshUrl();
      final ProjectUrl projectUrl = getClientUtils().createProjectUrl(httpCloneUrl);
      String description = repo.getProject().getDescription();
      // A missing project description becomes an empty string, so the model never holds a null
      // description from this client.
      description = description == null ? "" : description;

      final String defaultBranchValue = repo.getDefaultBranch();
      // Strips the ref prefix, so refs/heads/main becomes main, while a null default branch stays
      // null.
      String defaultBranch = defaultBranchValue != null ? defaultBranchValue.replace("refs/heads/", "") : null;

      return new SCMRepository(SourceControlProvider.AZURE,
          httpCloneUrl,
          sshCloneUrl,
          repo.isRepositoryPrivate(),
          projectUrl.getNamespace(),
          projectUrl.getProject(),
          description,
          defaultBranch
      );
    }).collect(Collectors.toList());
  }

  @Override
  protected Result getScmUserResult() throws IOException {
    // no SCM user lookup for Azure
    return null;
  }
}
