package com.telralix.nexus.scm.api.model;

import java.net.URI;

/**
 * Splits a provider's repository URL into context, namespace and project.
 */
public interface ProjectUrlParser
{
  String parseContext(URI projectUrl);

  String parseNamespace(URI projectUrl);

  String parseProject(URI projectUrl);

  /**
   * @return the path segment at the index, as the provider's layout counts them.
   */
  String getPathPart(URI projectUrl, int index);
}
