/*
 * Builds the URLs for GitHub's REST and GraphQL APIs from a repository URL or a host URL. Exactly
 * one host, github.com, goes to api.github.com; every other host is treated as GitHub Enterprise,
 * and the API path is appended to its base. Repository URLs are parsed by GitHubProjectUrl, and
 * host URLs by toHostUri.
 */
package com.telralix.nexus.scm.github;

import com.telralix.nexus.scm.InvalidRepositoryUrlException;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.github.dto.GitHubProjectUrl;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * GitHub URLs: github.com's API is api.github.com; a GitHub Enterprise server serves its REST API
 * under /api/v3 and GraphQL under /api/graphql.
 */
public class GitHubApiClientUtils
    implements GitApiClientUtils
{
  static final String DEFAULT_GITHUB_HOSTNAME = "github.com";

  static final String DEFAULT_GITHUB_API_URL = "https://api.github.com";

  private static final String ENTERPRISE_API_PATH = "/api/v3";

  private static final String GRAPHQL_PATH = "/graphql";

  private static final String ENTERPRISE_GRAPHQL_PATH = "/api/graphql";

  @Override
  public String getApiUrl(final String repositoryUrl) {
    ProjectUrl projectUrl = createProjectUrl(repositoryUrl);
    return isGitHubCom(projectUrl.getHost()) ? DEFAULT_GITHUB_API_URL : projectUrl.toBaseUrl() + ENTERPRISE_API_PATH;
  }

  /**
   * Like getApiUrl, but takes a bare host URL; an empty or host-less input throws before any URL
   * is built.
   */
  @Override
  public String getBaseApiUrl(final String hostUrl) {
    URI uri = toHostUri(hostUrl);
    return isGitHubCom(uri.getHost()) ? DEFAULT_GITHUB_API_URL : getBasicHost(uri) + ENTERPRISE_API_PATH;
  }

  @Override
  public String getPullRequestInfoProviderUrl(final String repositoryUrl) {
    ProjectUrl projectUrl = createProjectUrl(repositoryUrl);
    return isGitHubCom(projectUrl.getHost())
        ? DEFAULT_GITHUB_API_URL + GRAPHQL_PATH
        : projectUrl.toBaseUrl() + ENTERPRISE_GRAPHQL_PATH;
  }

  @Override
  public ProjectUrl createProjectUrl(final String repositoryUrl) {
    return new GitHubProjectUrl(repositoryUrl);
  }

  @Override
  public String getApiContentType() {
    return "application/json";
  }

  private static boolean isGitHubCom(final String host) {
    return DEFAULT_GITHUB_HOSTNAME.equals(host);
  }

  /**
   * Null or empty input throws IllegalArgumentException. "github.com" without a scheme parses with
   * a null host and throws InvalidRepositoryUrlException. A syntax error becomes
   * IllegalArgumentException with the parser's message.
   */
  private static URI toHostUri(final String hostUrl) {
    if (StringUtils.isEmpty(hostUrl)) {
      throw new IllegalArgumentException("Invalid host URL: " + hostUrl);
    }
    try {
      URI uri = new URI(hostUrl);
      if (uri.getHost() == null) {
        throw new InvalidRepositoryUrlException("Invalid host URL: " + hostUrl);
      }
      return uri;
    }
    catch (URISyntaxException e) {
      throw new IllegalArgumentException("Unable to parse host URL: " + e);
    }
  }
}
