package com.telralix.nexus.scm.api;

import com.telralix.nexus.scm.api.model.ProjectUrl;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

/**
 * Provider-specific URL helpers: where a repository's API lives and how its URL splits into
 * namespace and project.
 */
public interface GitApiClientUtils
{
  /**
   * @return the API base URL for the given repository URL.
   */
  String getApiUrl(String repositoryUrl);

  /**
   * Providers that can only find the API by asking the server use the token; the others ignore it.
   */
  default String getApiUrl(final String repositoryUrl, final String token) {
    return getApiUrl(repositoryUrl);
  }

  /**
   * @return the API base URL for a host URL (no repository path).
   */
  String getBaseApiUrl(String hostUrl);

  default String getBaseApiUrl(final String hostUrl, final String token) {
    return getBaseApiUrl(hostUrl);
  }

  /**
   * @return the URL a {@link PullRequestInfoProvider} for the repository is configured with.
   */
  String getPullRequestInfoProviderUrl(String repositoryUrl);

  default String getPullRequestInfoProviderUrl(final String repositoryUrl, final String token) {
    return getPullRequestInfoProviderUrl(repositoryUrl);
  }

  ProjectUrl createProjectUrl(String repositoryUrl);

  /**
   * Providers without a URL context ignore it.
   */
  default ProjectUrl createProjectUrl(final String repositoryUrl, final String urlContext) {
    return createProjectUrl(repositoryUrl);
  }

  String getApiContentType();

  /**
   * The path segments of a repository URL without the trailing owner and repository segments.
   */
  default List<String> buildBasePathFromRepoElements(final String repositoryUrl, final String[] pathSegments) {
    int toRemove = Math.min(pathSegments.length, 2);
    return Arrays.asList(pathSegments).subList(0, pathSegments.length - toRemove);
  }

  /**
   * Scheme, host and port of the URL, e.g. "https://example.com:8443".
   */
  default String getBasicHost(final URI url) {
    return url.getScheme() + "://" + url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort());
  }
}
