/*
 * Reports GitHub's capabilities as fixed answers; no method looks at its argument.
 */
package com.telralix.nexus.scm.github;

import com.google.common.collect.ImmutableList;
import com.telralix.nexus.scm.SourceControlFeature;
import com.telralix.nexus.scm.SourceControlManagerFeatures;

import java.util.List;

/**
 * GitHub features.
 */
public class GitHubFeatures
    implements SourceControlManagerFeatures
{
  /**
   * An immutable list of six features, so a caller cannot add to it or remove from it.
   */
  private static final List<SourceControlFeature> FEATURES = ImmutableList.of(
      SourceControlFeature.STATUS_CHECKS,
      SourceControlFeature.PULL_REQUESTS,
      SourceControlFeature.PULL_REQUEST_COMMENTING,
      SourceControlFeature.PULL_REQUEST_LINE_COMMENTING,
      SourceControlFeature.ORG_WIDE_PR_QUERIES,
      SourceControlFeature.PULL_REQUEST_BATCH_FETCH_BY_ID
  );

  @Override
  public List<SourceControlFeature> getFeatures() {
    return FEATURES;
  }

  /**
   * Returns false for every repository URL.
   */
  @Override
  public boolean isScmSecured(final String repositoryUrl) {
    return false;
  }

  /**
   * Returns false: GitHub calls here need no username.
   */
  @Override
  public boolean requiresUsername() {
    return false;
  }

  /**
   * Returns true for any host URL, Enterprise included.
   */
  @Override
  public boolean supportsEmbeddedHtmlInMarkdown(final String hostUrl) {
    return true;
  }
}
