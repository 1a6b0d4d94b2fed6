/*
 * Lists every repository visible to the configured user from the Bitbucket api/1.0/repos endpoint.
 * It asks for pages of pageLimit entries and moves to each response's next start offset until the
 * server marks the last page. Every request carries the token as a bearer Authorization header.
 * Each returned repository gets the placeholder default branch string UNKNOWN_DEFAULT_BRANCH.
 * Rate-limit listing is not supported and throws.
 */
package com.telralix.nexus.scm.bitbucket;

import com.google.common.annotations.VisibleForTesting;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.nexus.scm.api.GeneralSCMApiClient;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.base.BaseGitAbstractClient;
import com.telralix.nexus.scm.api.base.MissingSourceControlConfigException;
import com.telralix.nexus.scm.api.model.RateLimitsResponse;
import com.telralix.nexus.scm.api.model.SCMRepository;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1RepositoriesResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;

/**
 * Implementation of general SCM API for Bitbucket v1 API
 */
public class BitbucketV1GeneralSCMApiClient
    extends BaseGitAbstractClient
    implements GeneralSCMApiClient
{
  private static final String API = "api";

  private static final String VERSION = "1.0";

  private static final String REPOS = "repos";

  /**
   * Page size sent as the limit query parameter and read on every page request, so a call to
   * setPageLimit before listing changes how many repositories each request asks for.
   */
  private int pageLimit = 100;

  /**
   * Constructor
   *
   * @param httpClientConfiguration configuration for HttpClient
   * @param scmUsername username for the Bitbucket Server SCM login
   * @param scmPersonalAccessToken Bitbucket Personal Access Token with the rights
   *                               to get a list of repositories associated with that user or team
   */
  public BitbucketV1GeneralSCMApiClient(final HttpClientUtils.Configuration httpClientConfiguration,
      final String scmUsername,
      final String scmPersonalAccessToken)
  {
    super(httpClientConfiguration, scmPersonalAccessToken);
    // The username is required and a null value fails construction through ensureNotNull, while
    // the token goes to the base class without a check here.
    setUserId(MissingSourceControlConfigException.ensureNotNull(scmUsername, "username"));
  }

  @Override
  public List<SCMRepository> listAllRepositories() throws IOException {
    // iterate over the paged results
    BitbucketV1RepositoriesResponse respJson = getPageOfRepositories(0);
    // Copies the first page, fetched at start offset 0, into a mutable list so that later pages
    // can be appended to it.
    List<SCMRepository> repos = new ArrayList<>(respJson.getValues());
    setUnknownAsDefaultBranch(repos);

    // Stops only when the server reports isLastPage; with limit 100 and 250 repositories, the
    // requests use start 0, then each next start the server returns, so three pages in all.
    while(!respJson.isLastPage()) {
      respJson = this.getPageOfRepositories(respJson.getNextPageStart());
      repos.addAll(respJson.getValues());
      // Re-applies the placeholder to the whole accumulated list, so repositories from earlier
      // pages are set again to the same value on every page.
      setUnknownAsDefaultBranch(repos);
    }
    return repos;
  }

  @Override
  public RateLimitsResponse listAllRateLimits() {
    throw new UnsupportedOperationException();
  }

  private void setUnknownAsDefaultBranch(final List<SCMRepository> repos) {
    for(SCMRepository repository: repos) {
      repository.setDefaultBranch("UNKNOWN_DEFAULT_BRANCH");
    }
  }

  @Override
  public GitApiClientUtils getClientUtils() {
    return new BitbucketApiClientUtils();
  }

  @VisibleForTesting
  public BitbucketV1RepositoriesResponse getPageOfRepositories(final int start) throws IOException {
    // Sends GET api/1.0/repos?limit=..&start=..; start is the offset the server returned, not a
    // page number.
    Result result = path(API, VERSION, REPOS).query("limit", Integer.toString(pageLimit), "start", Integer.toString(start)).get();
    return parseResult(result, BitbucketV1RepositoriesResponse.class);
  }

  @Override
  protected String getApiClientId() {
    return "BitBucketV1GeneralSCMAPI";
  }

  @Override
  protected HttpRequest prepareRequest(final HttpRequest request) {
    // Adds the bearer header first and then lets the base class add a content type where it
    // applies.
    addExtraHeaders(request);
    maybeAddContentType(request);
    return request;
  }

  @Override
  protected void addExtraHeaders(final HttpRequest request) {
    request.addHeader("Authorization", "Bearer "+token);
  }

  public int getPageLimit() {
    return pageLimit;
  }

  public void setPageLimit(final int pageLimit) {
    this.pageLimit = pageLimit;
  }
}
