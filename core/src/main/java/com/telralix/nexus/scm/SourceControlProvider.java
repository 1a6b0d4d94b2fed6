/*
 * Enumerates the four supported source control providers, each bound to its own features object.
 * The supports methods test whether a feature is in that object's feature set, while isScmSecured,
 * requiresUsername and supportsEmbeddedHtmlInMarkdown hand the question straight to the features
 * object. Jackson writes a provider as its lowercase name and reads it back through fromString,
 * which accepts any case.
 */
package com.telralix.nexus.scm;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.telralix.nexus.scm.azure.AzureFeatures;
import com.telralix.nexus.scm.bitbucket.BitbucketFeatures;
import com.telralix.nexus.scm.github.GitHubFeatures;
import com.telralix.nexus.scm.gitlab.GitLabFeatures;

import java.util.Locale;

public enum SourceControlProvider {
  GITHUB(new GitHubFeatures()),
  GITLAB(new GitLabFeatures()),
  BITBUCKET(new BitbucketFeatures()),
  AZURE(new AzureFeatures());

  /**
   * Created once per constant when the enum initializes, and shared by every use of that constant.
   */
  private final SourceControlManagerFeatures sourceControlFeatures;

  SourceControlProvider(final SourceControlManagerFeatures sourceControlFeatures)
  {
    this.sourceControlFeatures = sourceControlFeatures;
  }

  public boolean supportsStatusChecks() {
    return sourceControlFeatures.getFeatures().contains(SourceControlFeature.STATUS_CHECKS);
  }

  public boolean supportsPullRequests() {
    return sourceControlFeatures.getFeatures().contains(SourceControlFeature.PULL_REQUESTS);
  }

  public boolean supportsPullRequestCommenting() {
    return sourceControlFeatures.getFeatures().contains(SourceControlFeature.PULL_REQUEST_COMMENTING);
  }

  public boolean supportsPullRequestLineCommenting() {
    return sourceControlFeatures.getFeatures().contains(SourceControlFeature.PULL_REQUEST_LINE_COMMENTING);
  }

  public boolean supportsCodeInsights() {
    return sourceControlFeatures.getFeatures().contains(SourceControlFeature.CODE_INSIGHTS);
  }

  public boolean isScmSecured(String repositoryUrl) {
    return sourceControlFeatures.isScmSecured(repositoryUrl);
  }

  public boolean requiresUsername() {
    return sourceControlFeatures.requiresUsername();
  }

  public boolean supportsOrganizationWidePullRequestQueries() {
    return sourceControlFeatures.getFeatures().contains(SourceControlFeature.ORG_WIDE_PR_QUERIES);
  }

  public boolean supportsEmbeddedHtmlInMarkdown(String hostUrl) {
    return sourceControlFeatures.supportsEmbeddedHtmlInMarkdown(hostUrl);
  }

  public boolean supportsPullRequestStatusCreation() {
    return sourceControlFeatures.getFeatures().contains(SourceControlFeature.PULL_REQUEST_STATUS_CREATION);
  }

  /**
   * The lowercase form, such as github, is both the JSON value and the string form. Locale.ENGLISH
   * keeps the mapping the same under default locales that have special casing rules.
   */
  @JsonValue
  @Override
  public String toString() {
    return name().toLowerCase(Locale.ENGLISH);
  }

  /**
   * Accepts any case, so GitHub becomes GITHUB. A null name yields null instead of failing, while
   * an unknown name makes valueOf throw IllegalArgumentException.
   */
  @JsonCreator
  public static SourceControlProvider fromString(final String name) {
    if (name == null) {
      return null;
    }
    return valueOf(name.toUpperCase(Locale.ENGLISH));
  }
}
