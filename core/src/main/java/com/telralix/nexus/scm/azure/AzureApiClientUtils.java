/*
 * Azure implementation of GitApiClientUtils that turns repository URLs into API base URLs through
 * AzureProjectUrl. A host of exactly dev.azure.com maps to the fixed cloud endpoint, while any
 * other host keeps its own base URL and context. It also trims service URLs and cuts repository
 * paths down to their base segments.
 */
package com.telralix.nexus.scm.azure;

import com.telralix.nexus.scm.InvalidRepositoryUrlException;
import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.azure.dto.AzureProjectUrl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilities for Azure clients.
 */
public class AzureApiClientUtils
    implements GitApiClientUtils
{
  public static final String DEFAULT_AZURE_HOSTNAME = "dev.azure.com";

  public static final String DEFAULT_AZURE_API_URL = "https://" + DEFAULT_AZURE_HOSTNAME;

  public static final String DEFAULT_AZURE_VSSPS_API_URL = "https://vssps." + DEFAULT_AZURE_HOSTNAME;

  public static final String AZURE_API_CONTENT_TYPE = "application/json";

  private static final String INVALID_URL = "Invalid URL: ";

  @Override
  public ProjectUrl createProjectUrl(final String repositoryBaseUrl) {
    return new AzureProjectUrl(repositoryBaseUrl);
  }

  /**
   * @return the base URL for the API server.
   */
  @Override
  public String getApiUrl(final String repoUrl) {
    if (StringUtils.isEmpty(repoUrl)) {
      // Covers both null and empty input; for null the message ends in "null".
      throw new InvalidRepositoryUrlException(INVALID_URL + repoUrl);
    }

    ProjectUrl projectUrl = createProjectUrl(repoUrl);
    if (projectUrl.getHost() == null) {
      throw new InvalidRepositoryUrlException(INVALID_URL + repoUrl);
    }

    if (projectUrl.getHost().equals(DEFAULT_AZURE_HOSTNAME)) {
      return DEFAULT_AZURE_API_URL;
    }

    return projectUrl.toBaseUrlWithContext();
  }

  @Override
  public String getPullRequestInfoProviderUrl(final String repoUrl) {
    // Pull request information is served from the same base URL as the rest of the API.
    return getApiUrl(repoUrl);
  }

  @Override
  public String getApiContentType() {
    return AZURE_API_CONTENT_TYPE;
  }

  @Override
  public String getBaseApiUrl(final String sonatypeApiUrl) {
    if (StringUtils.isEmpty(sonatypeApiUrl)) {
      throw new IllegalArgumentException(INVALID_URL + sonatypeApiUrl);
    }
    try {
      URL url = new URL(sonatypeApiUrl.replaceAll("/$", ""));
      return url.toString();
    }
    catch (MalformedURLException e) {
      throw new IllegalArgumentException(INVALID_URL + sonatypeApiUrl, e);
    }
  }

  @Override
  public List<String> buildBasePathFromRepoElements(
      final String repositoryBaseUrl,
      final String[] basePathSegments)
  {
    // Drops up to the last four segments. For example, [tfs, org, proj, _git, repo] has length 5,
    // so it keeps sublist(0, 1), which is [tfs]. Three or fewer segments give an empty list.
    int finalSegmentsSize = Math.min(basePathSegments.length, 4);
    return Arrays.asList(basePathSegments).subList(0, basePathSegments.length - finalSegmentsSize);
  }

  public static boolean isCloudHosted(final String repoUrl) {
    // A plain substring test, so dev.azure.com anywhere in the string counts. A null repoUrl
    // throws NullPointerException.
    return repoUrl.contains(DEFAULT_AZURE_HOSTNAME);
  }
}
