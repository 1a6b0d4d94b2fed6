/*
 * Reports Azure's fixed capabilities: four supported features, never secured, always requiring a
 * username. Whether embedded HTML in markdown is supported depends on the host URL being
 * cloud-hosted.
 */
package com.telralix.nexus.scm.azure;

import com.google.common.collect.ImmutableList;
import com.telralix.nexus.scm.SourceControlFeature;
import com.telralix.nexus.scm.SourceControlManagerFeatures;

import java.util.List;

/**
 * Azure features
 */
public class AzureFeatures implements SourceControlManagerFeatures {

  /**
   * ImmutableList rejects changes, so every caller of getFeatures shares this one list without
   * being able to change it.
   */
  private static final List<SourceControlFeature> FEATURES = ImmutableList.of(
      SourceControlFeature.PULL_REQUESTS,
      SourceControlFeature.PULL_REQUEST_COMMENTING,
      SourceControlFeature.STATUS_CHECKS,
      SourceControlFeature.PULL_REQUEST_STATUS_CREATION
  );

  @Override
  public List<SourceControlFeature> getFeatures() {
    return FEATURES;
  }

  @Override
  public boolean isScmSecured(final String repositoryUrl) {
    // Returns false for every repository URL, so the URL is never checked.
    return false;
  }

  @Override
  public boolean requiresUsername() {
    return true;
  }

  @Override
  public boolean supportsEmbeddedHtmlInMarkdown(final String hostUrl) {
    // The HTML rendered in cloud (https://dev.azure.com) is different than Azure DevOps Server
    return AzureApiClientUtils.isCloudHosted(hostUrl);
  }
}
