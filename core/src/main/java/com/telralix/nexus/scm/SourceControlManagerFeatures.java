package com.telralix.nexus.scm;

import java.util.List;

/**
 * What a source-control provider supports; {@link SourceControlProvider} answers from it.
 */
public interface SourceControlManagerFeatures
{
  List<SourceControlFeature> getFeatures();

  boolean isScmSecured(String repositoryUrl);

  boolean requiresUsername();

  boolean supportsEmbeddedHtmlInMarkdown(String hostUrl);
}
