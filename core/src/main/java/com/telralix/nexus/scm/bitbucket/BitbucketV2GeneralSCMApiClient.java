/*
 * Lists every Bitbucket Cloud repository the configured user is a member of and converts each one
 * into the provider-neutral SCMRepository model. The constructor puts basic credentials into the
 * HTTP configuration before the base client is built. Listing has two stages.
 * getBitbucketV2Repositories follows the paged API until no next link remains. createScmRepository
 * then checks each entry's clone links and privacy flag, and takes namespace and project from the
 * HTTPS clone URL.
 */
package com.telralix.nexus.scm.bitbucket;

import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.insight.client.utils.SimpleAuthentication;
import com.telralix.nexus.scm.InvalidRepositoryUrlException;
import com.telralix.nexus.scm.SourceControlProvider;
import com.telralix.nexus.scm.api.GeneralSCMApiClient;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.base.BaseGitAbstractClient;
import com.telralix.nexus.scm.api.base.MissingSourceControlConfigException;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.RateLimitsResponse;
import com.telralix.nexus.scm.api.model.SCMRepository;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2Repository;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2RepositoryPagedResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Client for interacting with Bitbucket API for generic GIT operations. This SCM API Client currently targets to support https://api.bitbucket.org/2.0/ ({@code Bitbucket API 2.0}) versions.
 */
public class BitbucketV2GeneralSCMApiClient
        extends BaseGitAbstractClient
        implements GeneralSCMApiClient
{
  private static final String REPOS = "repositories";

  public BitbucketV2GeneralSCMApiClient(final HttpClientUtils.Configuration configuration,
                                        final String username,
                                        final String token) {
    // configureAuthentication is static because it must run before super(). It changes the
    // configuration that was passed in and returns that same instance, so the caller's object is
    // modified rather than copied.
    super(configureAuthentication(configuration, username, token), "");
    setUserId(MissingSourceControlConfigException.ensureNotNull(username, "username"));
  }

  @Override
  public List<SCMRepository> listAllRepositories() throws IOException {
    // Only IllegalArgumentException is turned into IOException here, which covers a missing
    // is_private flag raised in createScmRepository. Only the message is carried over, not the
    // original exception.
    try {
      return getBitbucketV2Repositories().stream()
          .map(this::createScmRepository).collect(Collectors.toList());
    } catch (IllegalArgumentException e) {
      throw new IOException("Could not parse Bitbucket repository list: " + e.getMessage());
    }
  }

  @Override
  public RateLimitsResponse listAllRateLimits() {
    throw new UnsupportedOperationException();
  }

  @Override
  public GitApiClientUtils getClientUtils() {
    // A new utils instance is created on every call, and createScmRepository calls this once per
    // repository.
    return new BitbucketApiClientUtils();
  }

  /**
   * The type of error depends on which check fails. A missing HTTPS or SSH clone URL raises
   * InvalidRepositoryUrlException, while a null privacy flag raises IllegalArgumentException,
   * which listAllRepositories turns into an IOException.
   */
  private SCMRepository createScmRepository(final BitbucketV2Repository repo) {
    if (repo.getHttpsCloneLinkUrl() == null) {
      throw new InvalidRepositoryUrlException("'https' attribute of 'clone' link missing.");
    }

    if (repo.getSshCloneLinkUrl() == null) {
      throw new InvalidRepositoryUrlException("'ssh' attribute of 'clone' link missing.");
    }

    if (repo.isPrivate() == null) {
      throw new IllegalArgumentException("'is_private' attribute of 'clone' link missing.");
    }

    ProjectUrl projectUrl = getClientUtils().createProjectUrl(repo.getHttpsCloneLinkUrl());

    return new SCMRepository(SourceControlProvider.BITBUCKET,
        repo.getHttpsCloneLinkUrl(),
        repo.getSshCloneLinkUrl(),
        repo.isPrivate(),
        projectUrl.getNamespace(),
        projectUrl.getProject(),
        repo.getDescription(),
        repo.getDefaultBranch());
  }

  /**
   * Retrieves a list of all accessible Bitbucket repositories.
   *
   * @throws IOException if an API call results in an error
   */
  private List<BitbucketV2Repository> getBitbucketV2Repositories() throws IOException {
    // The first request asks for repositories where the user has the member role, starting
    // explicitly at page 1.
    Result result = path(REPOS).query("role", "member", "page", "1").get();
    BitbucketV2RepositoryPagedResponse reposPagedResponse = parseResult(result, BitbucketV2RepositoryPagedResponse.class);
    List<BitbucketV2Repository> repos = new ArrayList<>(reposPagedResponse.getValues());

    // The next value is followed with url() instead of path(). The loop ends when next is null or
    // empty. For three pages this makes two extra requests and appends the three value lists in
    // order.
    while (StringUtils.isNotEmpty(reposPagedResponse.getNext())) {
      result = url(reposPagedResponse.getNext()).get();
      reposPagedResponse = parseResult(result, BitbucketV2RepositoryPagedResponse.class);
      repos.addAll(reposPagedResponse.getValues());
    }

    return repos;
  }

  @Override
  protected String getApiClientId() {
    return "BitBucketV2GeneralAPI";
  }

  private static HttpClientUtils.Configuration configureAuthentication(final HttpClientUtils.Configuration config,
                                                                       final String username,
                                                                       final String password) {
    SimpleAuthentication serverAuth = new SimpleAuthentication();
    serverAuth.setUsername(username);
    serverAuth.setPassword(password);
    config.setServerAuth(serverAuth);
    return config;
  }
}
