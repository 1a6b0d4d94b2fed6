package com.telralix.nexus.scm.api.model;

import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightAnnotationType;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightSeverity;

import java.net.URI;

/**
 * A code insight annotation (Bitbucket): a finding on one line of a file, attached to a report.
 */
public interface CodeInsightAnnotation
{
  String getSummary();

  /**
   * @return the longer text, or null where the server version has none.
   */
  String getDetails();

  BitbucketCodeInsightSeverity getSeverity();

  BitbucketCodeInsightAnnotationType getType();

  URI getLink();

  String getPath();

  Integer getLine();
}
