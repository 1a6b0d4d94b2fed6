/*
 * Builds provider-specific SCM clients from a SourceControlProvider, switching on the enum to pick
 * the GitHub, GitLab, Bitbucket or Azure implementation behind each common interface. Callers get
 * a Configuration from createConfiguration, which sets the user agent, and pass it into the other
 * factory methods along with credentials. Each method runs checkNotNull on its arguments before
 * choosing a branch, so a null input fails with a NullPointerException carrying one of the shared
 * message constants. Which arguments are required differs per provider and per method, and a
 * provider with no branch in a method gets an UnsupportedOperationException.
 */
package com.telralix.nexus.scm;

import com.google.common.annotations.VisibleForTesting;
import com.telralix.insight.client.utils.HttpClientUtils.Configuration;
import com.telralix.nexus.scm.api.ContributorInfoProvider;
import com.telralix.nexus.scm.api.GeneralSCMApiClient;
import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.PullRequestInfoProvider;
import com.telralix.nexus.scm.azure.AzureApiClient;
import com.telralix.nexus.scm.azure.AzureApiClientUtils;
import com.telralix.nexus.scm.azure.AzureGeneralSCMApiClient;
import com.telralix.nexus.scm.azure.AzureMarkdownProcessor;
import com.telralix.nexus.scm.bitbucket.BitbucketApiClientUtils;
import com.telralix.nexus.scm.bitbucket.DelegatingBitbucketApiClient;
import com.telralix.nexus.scm.bitbucket.DelegatingBitbucketGeneralSCMApiClient;
import com.telralix.nexus.scm.github.GitHubApiClient;
import com.telralix.nexus.scm.github.GitHubApiClientUtils;
import com.telralix.nexus.scm.github.GitHubGeneralSCMApiClient;
import com.telralix.nexus.scm.github.graphql.GitHubGraphQlClient;
import com.telralix.nexus.scm.github.graphql.contributors.GitHubContributorInfoProvider;
import com.telralix.nexus.scm.gitlab.GitLabApiClient;
import com.telralix.nexus.scm.gitlab.GitLabApiClientUtils;
import com.telralix.nexus.scm.gitlab.GitLabGeneralSCMApiClient;

import static com.google.common.base.Preconditions.checkNotNull;

public class GitApiClientFactory
{
  /**
   * The messages are built once when the class loads; for example the token constant reads 'token'
   * must not be null. They are public so callers and tests can match the exact exception text.
   */
  public static final String SOURCE_CONTROL_PROVIDER_MUST_NOT_BE_NULL = createNotNullMessage("sourceControlProvider");

  public static final String CONFIGURATION_MUST_NOT_BE_NULL = createNotNullMessage("configuration");

  public static final String TOKEN_MUST_NOT_BE_NULL = createNotNullMessage("token");

  public static final String USERNAME_MUST_NOT_BE_NULL = createNotNullMessage("username");

  public static final String REPOSITORY_URL_MUST_NOT_BE_NULL = createNotNullMessage("repositoryUrl");

  /**
   * Exposed so tests can check the user agent, which createConfiguration builds from this prefix,
   * an underscore and the implementation version.
   */
  @VisibleForTesting
  public static final String SOURCE_CONTROL_USER_AGENT_PREFIX = "Nexus_SCM_Client";

  private static String createNotNullMessage(final String parameter) {
    return String.format("'%s' must not be null", parameter);
  }

  /**
   * Returns a new Configuration on each call. The version part of the user agent comes from the
   * package's implementation version read by getImplementationVersion, so the result is
   * Nexus_SCM_Client_ followed by that version string.
   */
  public Configuration createConfiguration() {
    Configuration configuration = new Configuration();
    configuration.setUserAgent(SOURCE_CONTROL_USER_AGENT_PREFIX + "_" + getClass().getPackage().getImplementationVersion());
    return configuration;
  }

  /**
   * Returns a client scoped to one repository. Only the provider, configuration and token are
   * checked; repositoryUrl and username are passed on unchecked. GitHub and GitLab do not take the
   * username, while Bitbucket and Azure do. The parameter order here differs from
   * getPullRequestInfoClient, so keep the two straight when calling either.
   */
  public GitApiClient getGitApiClient(final SourceControlProvider sourceControlProvider,
                                      final Configuration configuration,
                                      final String repositoryUrl,
                                      final String username,
                                      final String token) {
    checkNotNull(sourceControlProvider, SOURCE_CONTROL_PROVIDER_MUST_NOT_BE_NULL);
    checkNotNull(configuration, CONFIGURATION_MUST_NOT_BE_NULL);
    checkNotNull(token, TOKEN_MUST_NOT_BE_NULL);
    switch (sourceControlProvider) {
      case GITHUB:
        return new GitHubApiClient(configuration, repositoryUrl, token);
      case GITLAB:
        return new GitLabApiClient(configuration, repositoryUrl, token);
      case BITBUCKET:
        return new DelegatingBitbucketApiClient<>(configuration, repositoryUrl, username, token);
      case AZURE:
        // Azure is the only branch that also gets its own new AzureMarkdownProcessor, one per
        // client.
        return new AzureApiClient(configuration, repositoryUrl, username, token, new AzureMarkdownProcessor());
      // Every one of the four enum constants has a case, so this default fires only if a constant
      // is added to SourceControlProvider without a matching branch.
      default:
        throw new UnsupportedOperationException(String.format("Provider '%s' not yet supported", sourceControlProvider));
    }
  }

  /**
   * This overload supplies a freshly built Configuration from createConfiguration, so the GitLab
   * utils still get a configuration with the user agent set.
   */
  public GitApiClientUtils getGitApiClientUtils(final SourceControlProvider sourceControlProvider) {
    return getGitApiClientUtils(sourceControlProvider, createConfiguration());
  }

  /**
   * Configuration is not null-checked because only the GitLab branch uses it; the other utils are
   * constructed without arguments.
   */
  public GitApiClientUtils getGitApiClientUtils(final SourceControlProvider sourceControlProvider,
                                                final Configuration configuration) {
    checkNotNull(sourceControlProvider, SOURCE_CONTROL_PROVIDER_MUST_NOT_BE_NULL);
    switch (sourceControlProvider) {
      case GITHUB:
        return new GitHubApiClientUtils();
      case GITLAB:
        return new GitLabApiClientUtils(configuration);
      case BITBUCKET:
        return new BitbucketApiClientUtils();
      case AZURE:
        return new AzureApiClientUtils();
      default:
        throw new UnsupportedOperationException(String.format("Provider '%s' not yet supported", sourceControlProvider));
    }
  }

  /**
   * GitHub is served by the GraphQL client, which needs only configuration and token, so
   * repositoryUrl and username may be null for it. GitLab also requires repositoryUrl, and
   * Bitbucket and Azure require both repositoryUrl and username. These checks sit inside each case
   * so they apply only to that provider.
   */
  public PullRequestInfoProvider getPullRequestInfoClient(final SourceControlProvider sourceControlProvider,
                                                          final Configuration configuration,
                                                          final String username,
                                                          final String token,
                                                          final String repositoryUrl) {
    checkNotNull(sourceControlProvider, SOURCE_CONTROL_PROVIDER_MUST_NOT_BE_NULL);
    checkNotNull(configuration, CONFIGURATION_MUST_NOT_BE_NULL);
    checkNotNull(token, TOKEN_MUST_NOT_BE_NULL);
    switch (sourceControlProvider) {
      case GITHUB:
        return new GitHubGraphQlClient(configuration, token);
      case GITLAB:
        checkNotNull(repositoryUrl, REPOSITORY_URL_MUST_NOT_BE_NULL);
        return new GitLabApiClient(configuration, repositoryUrl, token);
      case BITBUCKET:
        checkNotNull(repositoryUrl, REPOSITORY_URL_MUST_NOT_BE_NULL);
        checkNotNull(username, USERNAME_MUST_NOT_BE_NULL);
        return new DelegatingBitbucketApiClient<>(configuration, repositoryUrl, username, token);
      case AZURE:
        checkNotNull(repositoryUrl, REPOSITORY_URL_MUST_NOT_BE_NULL);
        checkNotNull(username, USERNAME_MUST_NOT_BE_NULL);
        return new AzureApiClient(configuration, repositoryUrl, username, token, new AzureMarkdownProcessor());
      default:
        throw new UnsupportedOperationException(String.format("Provider '%s' not yet supported", sourceControlProvider));
    }
  }

  /**
   * Only GitHub has a contributor info implementation; every other provider throws
   * UnsupportedOperationException once the shared null checks pass.
   */
  public ContributorInfoProvider getContributorInfoClient(final SourceControlProvider sourceControlProvider,
                                                          final Configuration configuration,
                                                          final String token) {
    checkNotNull(sourceControlProvider, SOURCE_CONTROL_PROVIDER_MUST_NOT_BE_NULL);
    checkNotNull(configuration, CONFIGURATION_MUST_NOT_BE_NULL);
    checkNotNull(token, TOKEN_MUST_NOT_BE_NULL);
    switch (sourceControlProvider) {
      case GITHUB:
        return new GitHubContributorInfoProvider(configuration, token);
      default:
        throw new UnsupportedOperationException(String.format("Provider '%s' not yet supported", sourceControlProvider));
    }

  }

  /**
   * Builds a client that is not tied to one repository, so no repositoryUrl is taken. Username is
   * required only for Bitbucket and Azure, the same providers that need it in
   * getPullRequestInfoClient.
   */
  public GeneralSCMApiClient getGeneralSCMApiClient(final SourceControlProvider sourceControlProvider,
                                                    final Configuration configuration,
                                                    final String username,
                                                    final String token) {
    checkNotNull(sourceControlProvider, SOURCE_CONTROL_PROVIDER_MUST_NOT_BE_NULL);
    checkNotNull(configuration, CONFIGURATION_MUST_NOT_BE_NULL);
    checkNotNull(token, TOKEN_MUST_NOT_BE_NULL);
    switch (sourceControlProvider) {
      case GITHUB:
        return new GitHubGeneralSCMApiClient(configuration, token);
      case GITLAB:
        return new GitLabGeneralSCMApiClient(configuration, token);
      case BITBUCKET:
        checkNotNull(username, USERNAME_MUST_NOT_BE_NULL);
        return new DelegatingBitbucketGeneralSCMApiClient(configuration, username, token);
      case AZURE:
        checkNotNull(username, USERNAME_MUST_NOT_BE_NULL);
        return new AzureGeneralSCMApiClient(configuration, username, token);
      default:
        throw new UnsupportedOperationException(String.format("Provider '%s' not yet supported", sourceControlProvider));
    }
  }
}
