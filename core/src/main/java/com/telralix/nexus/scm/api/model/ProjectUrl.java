package com.telralix.nexus.scm.api.model;

/**
 * A repository URL split into the parts the source-control APIs address: host, context (an
 * application path in front of the repository path), namespace and project.
 */
public interface ProjectUrl
{
  /**
   * @return the URL as given.
   */
  String getUrl();

  String getScheme();

  String getHost();

  /**
   * @return the port, or -1 when the URL names none.
   */
  int getPort();

  /**
   * @return the path in front of the namespace, without slashes; empty or null when there is none.
   */
  String getContext();

  String getNamespace();

  String getProject();

  /**
   * @return the repository path as the provider writes it.
   */
  String getPath();

  /**
   * @return scheme, host and port, e.g. "https://example.com:8443".
   */
  String toBaseUrl();

  /**
   * @return {@link #toBaseUrl()} followed by the context, if any.
   */
  String toBaseUrlWithContext();
}
