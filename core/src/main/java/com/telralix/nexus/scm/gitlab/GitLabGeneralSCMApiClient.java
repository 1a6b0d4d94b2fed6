/*
 * Lists a GitLab server's non-archived private projects, plus internal ones when the server URL is
 * not gitlab.com, and turns each into an SCMRepository. listAllRepositories picks the
 * visibilities, getAllReposByVisibility walks pages until one comes back empty, getAllRepos sends
 * each GET to the projects endpoint, and toScmRepository parses the HTTP URL into namespace and
 * project. prepareRequest adds the token as a PRIVATE-TOKEN header and may set a content type.
 * Rate-limit listing is not supported and throws.
 */
package com.telralix.nexus.scm.gitlab;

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
import com.telralix.nexus.scm.common.URLEncoderUtils;
import com.telralix.nexus.scm.gitlab.dto.GitlabRepository;
import com.telralix.nexus.scm.gitlab.dto.GitlabUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.HttpRequest;

public class GitLabGeneralSCMApiClient
    extends BaseGitAbstractClient
    implements GeneralSCMApiClient
{
  public static final String PROJECTS = "projects";

  public static final String VISIBILITY = "visibility";

  public static final String PRIVATE = "private";

  public static final String PER_PAGE = "per_page";

  public static final String PAGE = "page";

  /**
   * Kept as a string because it goes straight into the query parameters as per_page.
   */
  public static final String REPOS_PER_PAGE = "100";

  public static final String INTERNAL = "internal";

  public static final String ARCHIVED = "archived";

  /**
   * Read once from the configuration; isOnPrem checks its prefix to decide whether internal
   * projects are listed too.
   */
  private final String serverUrl;

  public GitLabGeneralSCMApiClient(
      final HttpClientUtils.Configuration config,
      final String token)
  {
    super(config, token);
    this.serverUrl = config.getServerUrl();
  }

  @Override
  public List<SCMRepository> listAllRepositories() throws IOException {
    return listAllRepositories(isOnPrem());
  }

  @Override
  public RateLimitsResponse listAllRateLimits() {
    // Always throws, so callers must not rely on rate-limit data from this client.
    throw new UnsupportedOperationException();
  }

  private List<SCMRepository> listAllRepositories(boolean isOnPrem) throws IOException {
    // Private projects come first and internal ones are appended after them; the list is a mutable
    // ArrayList, so addAll works.
    List<SCMRepository> repositories = getAllReposByVisibility(PRIVATE);
    if (isOnPrem) {
      repositories.addAll(getAllReposByVisibility(INTERNAL));
    }
    return repositories;
  }

  /**
   * Requests page 1, 2, 3 and so on, stopping only after an empty page, so a short page does not
   * end the loop; 250 projects take pages 1 to 3 (100, 100, 50) plus an empty page 4, four
   * requests in all.
   */
  private List<SCMRepository> getAllReposByVisibility(final String visibility) throws IOException {
    ArrayList<SCMRepository> repositories = new ArrayList<>();

    int page = 1;
    List<SCMRepository> currentPagedRepos;
    do {
      currentPagedRepos = getScmRepositories(page, visibility);

      repositories.addAll(currentPagedRepos);
      page += 1;
    }
    while (!currentPagedRepos.isEmpty());

    return repositories;
  }

  @Override
  public GitApiClientUtils getClientUtils() {
    // Creates a new utilities object with a default configuration on every call, and
    // toScmRepository calls it once per repository.
    return new GitLabApiClientUtils(new HttpClientUtils.Configuration());
  }

  private List<SCMRepository> getScmRepositories(final int page, final String visibility) throws IOException {
    List<GitlabRepository> allRepos = getAllRepos(page, visibility);
    return allRepos.stream()
        .map(repo -> toScmRepository(repo))
        .collect(Collectors.toList());
  }

  @Override
  protected String extractContextFromApiUrl() {
    // Passes the /api/v4/ marker so a context can be taken from apiUrl; the result is handed to
    // createProjectUrl in toScmRepository.
    return URLEncoderUtils.extractContextFromUrl(apiUrl, "/api/v4/");
  }

  private SCMRepository toScmRepository(final GitlabRepository repo) {
    // Namespace and project come from parsing the HTTP clone URL, not from separate fields of the
    // response.
    ProjectUrl projectUrl = getClientUtils().createProjectUrl(repo.getHttpUrl(), extractContextFromApiUrl());

    String visibility = repo.getVisibility();
    // Internal projects count as private too, so only other values, including a null visibility,
    // give false.
    boolean isPrivate = PRIVATE.equals(visibility) || INTERNAL.equals(visibility);

    return new SCMRepository(
        SourceControlProvider.GITLAB,
        repo.getHttpUrl(),
        repo.getSshUrl(),
        isPrivate,
        projectUrl.getNamespace(),
        projectUrl.getProject(),
        repo.getDescription(),
        repo.getDefaultBranch()
    );
  }

  private List<GitlabRepository> getAllRepos(final int page, final String visibility) throws IOException {
    // Sends GET projects with visibility, per_page=100, the page number and archived=false, so
    // archived projects are left out.
    Result result = path(PROJECTS)
        .query(VISIBILITY, visibility, PER_PAGE, REPOS_PER_PAGE, PAGE, Integer.toString(page), ARCHIVED,
            Boolean.toString(false)).get();
    // Arrays.asList gives a fixed-size view; it is only streamed afterwards, never added to.
    return Arrays.asList(parseResult(result, GitlabRepository[].class));
  }

  private boolean isOnPrem() {
    return !serverUrl.startsWith("https://gitlab.com/");
  }

  @Override
  protected String getApiClientId() {
    return "GitLabGeneralAPI";
  }

  @Override
  protected HttpRequest prepareRequest(final HttpRequest request) {
    // Headers are added before the content-type step; the request is changed in place and the same
    // object returned.
    addExtraHeaders(request);
    maybeAddContentType(request);
    return request;
  }

  @Override
  protected void addExtraHeaders(final HttpRequest request) {
    // GitLab reads the access token from this header, and the token is sent unchanged.
    request.addHeader("PRIVATE-TOKEN", token);
  }

  @Override
  protected Class<? extends User> getScmUserType() {
    // User responses are mapped to GitlabUser.
    return GitlabUser.class;
  }

}
