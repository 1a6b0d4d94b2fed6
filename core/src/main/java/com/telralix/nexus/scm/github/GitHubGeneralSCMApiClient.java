/*
 * Account-level GitHub client that is not tied to a repository: it lists every repository the
 * token's user can see and reads the API rate limits. listAllRepositories pages through
 * user/repos, drops archived repositories, converts each one to an SCMRepository whose namespace
 * and project are parsed by GitHubApiClientUtils, and removes duplicates by HTTP clone URL.
 * prepareRequest adds token authorization and, through the base class, a content type to each
 * prepared request.
 */
package com.telralix.nexus.scm.github;

import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.Result;
import com.telralix.nexus.scm.SourceControlProvider;
import com.telralix.nexus.scm.api.GeneralSCMApiClient;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.base.BaseGitAbstractClient;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.RateLimitsResponse;
import com.telralix.nexus.scm.api.model.SCMRepository;
import com.telralix.nexus.scm.api.model.User;
import com.telralix.nexus.scm.github.dto.GithubRateLimitsResponse;
import com.telralix.nexus.scm.github.dto.GithubRepository;
import com.telralix.nexus.scm.github.dto.GithubUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.http.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GitHubGeneralSCMApiClient extends BaseGitAbstractClient implements GeneralSCMApiClient {

  private static final Logger log;

  static {
    log = LoggerFactory.getLogger(GitHubGeneralSCMApiClient.class);
  }

  private static final String USER = "user";
  private static final String REPOS = "repos";
  private static final String RATE_LIMIT = "rate_limit";

  public GitHubGeneralSCMApiClient(HttpClientUtils.Configuration config, String token) {
    super(config, token);
  }

  /**
   * Fetches pages 1, 2 and so on, and stops only after an empty page, so N non-empty pages cost N
   * + 1 requests. The loop tests the raw page length, so a page holding only archived repositories
   * still continues paging. A null description becomes "".
   */
  @Override
  public List<SCMRepository> listAllRepositories() throws IOException {
    List<SCMRepository> repositories = new ArrayList<>();

    GithubRepository[] currentPagedRepos;
    int page = 1;
    do {
      currentPagedRepos = getRepositories(page);
      log.debug("page {}, found repo list of size: {}", page, currentPagedRepos.length);

      List<SCMRepository> convertedRepos = Arrays.stream(currentPagedRepos)
          .filter(repo -> !Boolean.TRUE.equals(repo.isArchived()))
          .map(repo -> {
            ProjectUrl projectUrl = getClientUtils().createProjectUrl(repo.getCloneUrl());
            String description = repo.getDescription() == null ? "" : repo.getDescription();
            return new SCMRepository(SourceControlProvider.GITHUB, repo.getCloneUrl(), repo.getSshUrl(), repo
                .isPrivate(), projectUrl.getNamespace(), projectUrl.getProject(), description,
                repo.getDefaultBranch());
          })
          .collect(Collectors.toList());

      repositories.addAll(convertedRepos);

      page++;
    } while(currentPagedRepos.length > 0);
    // Keeps the first repository seen for each clone URL, in page order, and drops later ones.
    return repositories.stream().filter(distinctByKey(SCMRepository::getHttpCloneUrl)).collect(Collectors.toList());
  }

  @Override
  public RateLimitsResponse listAllRateLimits() throws IOException {
    Result result = path(RATE_LIMIT).get();
    return parseResult(result, GithubRateLimitsResponse.class);
  }

  @Override
  public GitApiClientUtils getClientUtils() {
    return new GitHubApiClientUtils();
  }

  private GithubRepository[] getRepositories(final int page) throws IOException {
    // Requests 100 repositories per page.
    Result result = path(USER, REPOS).query("per_page", "100", "page", Integer.toString(page)).get();
    return parseResult(result, GithubRepository[].class);
  }

  @Override
  protected String getApiClientId() {
    return "GitHubGeneralAPI";
  }

  @Override
  protected void addExtraHeaders(HttpRequest request) {
    request.addHeader("Authorization", new StringBuilder("token ").append(token).toString());
  }

  /**
   * Prepares the request with the authorization header, then with a content type when
   * maybeAddContentType adds one.
   */
  @Override
  protected HttpRequest prepareRequest(HttpRequest request) {
    addExtraHeaders(request);
    maybeAddContentType(request);
    return request;
  }

  @Override
  protected Class<? extends User> getScmUserType() {
    return GithubUser.class;
  }

  /**
   * Returns a stateful predicate: the set remembers each key, and add returns false for a repeated
   * key, so the filter drops it. A new set is made per call, so the memory is not shared between
   * streams. The concurrent key set rejects null, so a null key throws NullPointerException.
   */
  private static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
    Set<Object> seen = ConcurrentHashMap.newKeySet();
    return t -> seen.add(keyExtractor.apply(t));
  }
}
