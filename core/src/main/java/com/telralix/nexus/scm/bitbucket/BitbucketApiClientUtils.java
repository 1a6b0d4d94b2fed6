/*
 * Derives Bitbucket API roots and project URLs from repository or host URLs, choosing cloud or
 * server handling by whether the URL contains bitbucket.org. Cloud always resolves to the fixed
 * 2.0 API root, while server URLs are rewritten to a /rest path on the same host. Also shortens
 * long text fields for code insight data and trims repository path components down to a base path.
 */
package com.telralix.nexus.scm.bitbucket;

import com.telralix.nexus.scm.api.GitApiClientUtils;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.bitbucket.dto.BitbucketCloudProjectUrl;
import com.telralix.nexus.scm.bitbucket.dto.BitbucketServerProjectUrl;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitbucketApiClientUtils
    implements GitApiClientUtils
{
  private static final Logger log = LoggerFactory.getLogger(BitbucketApiClientUtils.class);

  public static final String DEFAULT_BITBUCKET_HOSTNAME = "bitbucket.org";

  private static final String BITBUCKET_SCM_PATH_ELEMENT = "/scm";

  public static final String DEFAULT_V2_API_ROOT = "https://api.bitbucket.org/2.0";

  private static final int SIZE_SCM_OWNER_REPO = 3;

  @Override
  public String getApiUrl(final String repositoryUrl) {
    ProjectUrl projectUrl = createProjectUrl(repositoryUrl);

    // Tests the parsed host here, whereas createProjectUrl tests the whole repository URL string.
    if (isCloudHosted(projectUrl.getHost())) {
      return DEFAULT_V2_API_ROOT;
    }
    else {
      return getBitbucketServerApiUrl(projectUrl);
    }
  }

  @Override
  public String getBaseApiUrl(final String hostUrl) {
    // Rejects null or empty input and any URI without a host, such as a bare path; parse failures
    // come back as IllegalArgumentException carrying the cause's text.
    if (StringUtils.isEmpty(hostUrl)) {
      throw new IllegalArgumentException("Invalid host URL: " + hostUrl);
    }
    try {
      URI projectUrl = new URI(hostUrl);
      if (projectUrl.getHost() == null) {
        throw new IllegalArgumentException("Invalid host URL: " + hostUrl);
      }
      if (isCloudHosted(projectUrl.getHost())) {
        return DEFAULT_V2_API_ROOT;
      }
      else {
        // For a path /bb/scm/team/repo the prefix is /bb, so the result is the basic host followed
        // by /bb/rest.
        return getBasicHost(projectUrl) + getApiPathPrefix(projectUrl) + "/rest";
      }
    }
    catch (URISyntaxException error) {
      throw new IllegalArgumentException("Unable to parse host URL: " + error);
    }
  }

  /**
   * Keeps the path up to the first /scm; without one it drops a single trailing slash. Examples:
   * /bb/scm/x gives /bb, /bb/ gives /bb, and an empty path gives an empty prefix.
   */
  private String getApiPathPrefix(URI projectUrl) {
    String path = projectUrl.getPath();
    if (path == null) {
      return "";
    }
    if (path.contains(BITBUCKET_SCM_PATH_ELEMENT)) {
      return path.substring(0, path.indexOf(BITBUCKET_SCM_PATH_ELEMENT));
    }
    if (path.endsWith("/")) {
      return path.substring(0, path.length() - 1);
    }
    return path;
  }

  /**
   * Replaces /scm/namespace/project/ in the full URL with /rest; only an exact match including the
   * trailing slash is replaced, so a URL lacking that slash comes back unchanged. Example: a URL
   * ending /scm/team/repo/ ends in /rest afterwards.
   */
  private String getBitbucketServerApiUrl(final ProjectUrl projectUrl) {
    String cloneUrl = String.format(
        "/%s/%s/%s/",
        "scm",
        projectUrl.getNamespace(),
        projectUrl.getProject()
    );
    return projectUrl.getUrl().replace(cloneUrl, "/rest");
  }

  @Override
  public String getPullRequestInfoProviderUrl(final String repositoryUrl) {
    return getApiUrl(repositoryUrl);
  }

  @Override
  public ProjectUrl createProjectUrl(final String repositoryUrl) {
    if (isCloudHosted(repositoryUrl)) {
      return new BitbucketCloudProjectUrl(repositoryUrl);
    }
    else {
      return new BitbucketServerProjectUrl(repositoryUrl);
    }
  }

  @Override
  public String getApiContentType() {
    return ContentType.APPLICATION_JSON.getMimeType();
  }

  /**
   * A plain substring test on the whole string, so bitbucket.org matches anywhere in the URL; a
   * null argument throws NullPointerException.
   */
  public static boolean isCloudHosted(String repositoryUrl) {
    return repositoryUrl.contains(DEFAULT_BITBUCKET_HOSTNAME);
  }

  /**
   * Returns text unchanged when null or within the limit; longer text is cut by
   * StringUtils.abbreviate to end in three dots within the limit. Example: abcdefghij with limit 8
   * gives abcde... and logs the field name.
   */
  public static String abbreviate(final String text, final int limit, final String fieldName) {
    if (text != null && text.length() > limit) {
      log.info("Length of Bitbucket code insight text field: {} truncated to: {}", fieldName, limit);
      return StringUtils.abbreviate(text, limit);
    }

    return text;
  }

  /**
   * Drops the last two components for cloud URLs and the last three (scm, owner, repo) for server
   * URLs, but never more than there are. Example: [a, scm, team, repo] on a server gives [a]; a
   * one-element array gives an empty list. The result is a fixed-size view backed by the array.
   */
  @Override
  public List<String> buildBasePathFromRepoElements(String repoUrl, String[] pathComponents) {
    int toRemove = Math.min(pathComponents.length, 2);
    if (!isCloudHosted(repoUrl)) {
      toRemove = Math.min(pathComponents.length, SIZE_SCM_OWNER_REPO);
    }
    return Arrays.asList(pathComponents).subList(0, pathComponents.length-toRemove);
  }
}
