/*
 * Works out the REST API base URL for a GitLab repository or host and serves as the GitLab
 * implementation of the generic SCM URL helper. There are two ways to get the URL. The methods
 * without a token build it from the URL text alone, using a fixed public endpoint when the host is
 * exactly gitlab.com. The methods with a token probe candidate URLs against the server. Each probe
 * sets the server URL on the shared configuration object before building a client, so that object
 * is left pointing at the last candidate tried.
 */
package com.telralix.nexus.scm.gitlab;

import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.UrlUtils;
import com.telralix.nexus.scm.InvalidRepositoryUrlException;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.gitlab.dto.GitlabProjectUrl;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpResponseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GitLabApiClientUtils
    implements GitApiClientUtils
{
  private static final Logger log = LoggerFactory.getLogger(GitLabApiClientUtils.class);

  static final String DEFAULT_GITLAB_HOSTNAME = "gitlab.com";

  static final String DEFAULT_GITLAB_URL = "https://gitlab.com/";

  private static final String DEFAULT_GITLAB_API_URL = "https://gitlab.com/api/v4/";

  private static final String GITLAB_API_CONTENT_TYPE = "application/json";

  public static final String GITLAB_ENTERPRISE_API_PATH = "/api/v4/";

  private final HttpClientUtils.Configuration configuration;

  /**
   * The configuration is kept and changed by every accessibility probe, so one instance should not
   * run probes for different repositories at the same time.
   */
  public GitLabApiClientUtils(final HttpClientUtils.Configuration configuration) {
    this.configuration = configuration;
  }

  @Override
  public String getApiUrl(final String repositoryUrl) {
    // This is a pure string derivation with no network call; the token overload below is the one
    // that contacts the server.
    return getApiUrlForRepo(repositoryUrl);
  }

  @Override
  /*
   * Some GitLab installations have an API URL that is a simple path appended to the gitlab installation root:
   * https://example.com/path/api/v4
   * Some GitLab installations append /api/v4 to a repository full path:
   * https://example.com/path/org-root/project-name/api/v4
   * Considering that we have no idea what the API URL is, we need to iterate over all possible paths and do a test API
   * request until we get a valid response.
   */
  public String getApiUrl(final String repositoryUrl, final String token) {
    try {
      URI url = new URI(repositoryUrl);
      String basicHost = getBasicHost(url);
      if (StringUtils.isNotBlank(url.getPath())) {
        // Dropping the leading slash keeps split from yielding an empty first segment, and split
        // also drops trailing empty strings, so a trailing slash on the repository URL adds no
        // extra candidate.
        String[] pathSegments = url.getPath().substring(1).split("/");
        // The bound is inclusive, so with n segments there are n + 1 candidates: the bare host
        // plus one for each path prefix.
        for (int i = 0; i <= pathSegments.length; i++) {
          String apiUrl = basicHost;
          for (int j = 0; j < i; j++) {
            apiUrl = UrlUtils.appendUrlPaths(apiUrl, pathSegments[j]);
          }
          apiUrl += GITLAB_ENTERPRISE_API_PATH;
          if (isApiUrlAccessible(apiUrl, repositoryUrl, token)) {
            return apiUrl;
          }
        }
      }
      else {
        String apiUrl = basicHost + GITLAB_ENTERPRISE_API_PATH;
        if (isApiUrlAccessible(apiUrl, repositoryUrl, token)) {
          return apiUrl;
        }
      }
    }
    catch (URISyntaxException e) {
      throw new InvalidRepositoryUrlException("Unable to parse repository URL: " + e);
    }
    // Reached when no candidate answered with a version or a 401.
    throw new InvalidRepositoryUrlException("Invalid repository URL: " + repositoryUrl);
  }

  /*
   * We call the version API on GitLab, and interpret the response:
   * a version returned - the url is valid
   * 401 - the url was parsed successfully, but token is invalid
   * everything else - url is considered invalid
   */
  private boolean isApiUrlAccessible(final String apiUrl, final String repositoryUrl, final String token) {
    // This must run before the client is built, because the client is created from this
    // configuration.
    configuration.setServerUrl(apiUrl);
    GitLabApiClient gitApiClient = new GitLabApiClient(configuration, repositoryUrl, token);
    try {
      String gitLabVersion = gitApiClient.getGitLabVersion();
      if (null != gitLabVersion) {
        return true;
      }
    }
    catch (IOException e) {
      if (e instanceof HttpResponseException) {
        // this exception carries status code of the failed response
        HttpResponseException httpResponseException = (HttpResponseException) e;
        // A 401 counts as success because the endpoint exists and only the credentials failed,
        // which shows the candidate path is a real API root.
        if (httpResponseException.getStatusCode() == 401) {
          return true;
        }
      }
      log.debug("Failed to get the Gitlab version via API URL '{}', error message: '{}'", apiUrl, e.getMessage());
    }
    return false;
  }

  @Override
  public String getBaseApiUrl(final String hostUrl) {
    // A null or empty host fails here, before URI parsing; a relative string such as "foo" parses
    // but has no host and fails just below.
    if (StringUtils.isEmpty(hostUrl)) {
      throw new IllegalArgumentException("Invalid host URL: " + hostUrl);
    }
    try {
      URI projectUrl = new URI(hostUrl);
      if (projectUrl.getHost() == null) {
        throw new IllegalArgumentException("Invalid host URL: " + hostUrl);
      }

      if (projectUrl.getHost().equals(DEFAULT_GITLAB_HOSTNAME)) {
        return DEFAULT_GITLAB_API_URL;
      }
      else {
        if (hostUrl.endsWith("/")) {
          // remove trailing slash
          return hostUrl.substring(0, hostUrl.length() - 1) + GITLAB_ENTERPRISE_API_PATH;
        }
        else {
          return hostUrl + GITLAB_ENTERPRISE_API_PATH;
        }
      }
    }
    catch (URISyntaxException e) {
      throw new IllegalArgumentException("Unable to parse repository URL: " + e);
    }
  }

  @Override
  public String getBaseApiUrl(final String hostUrl, final String token) {
    // Unlike the single-argument overload, this one probes the server and may make several
    // requests.
    return getApiUrl(hostUrl, token);
  }

  @Override
  public String getPullRequestInfoProviderUrl(final String repositoryUrl) {
    return getApiUrl(repositoryUrl);
  }

  @Override
  public String getPullRequestInfoProviderUrl(final String repositoryUrl, final String token) {
    return getApiUrl(repositoryUrl, token);
  }

  private String getApiUrlForRepo(final String repositoryUrl) {
    ProjectUrl projectUrl = createProjectUrl(repositoryUrl);
    // This mirrors getBaseApiUrl but uses the base URL parsed by the project URL type, not the raw
    // string, to build the self-managed API path.
    if (projectUrl.getHost().equals(DEFAULT_GITLAB_HOSTNAME)) {
      return DEFAULT_GITLAB_API_URL;
    }
    else {
      return projectUrl.toBaseUrl() + GITLAB_ENTERPRISE_API_PATH;
    }
  }

  @Override
  public ProjectUrl createProjectUrl(final String repositoryUrl) {
    return new GitlabProjectUrl(repositoryUrl);
  }

  @Override
  public ProjectUrl createProjectUrl(final String repositoryUrl, final String urlContext) {
    return new GitlabProjectUrl(repositoryUrl, urlContext);
  }

  @Override
  public String getApiContentType() {
    return GITLAB_API_CONTENT_TYPE;
  }
}
