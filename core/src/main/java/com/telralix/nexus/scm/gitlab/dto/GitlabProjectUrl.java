/*
 * A GitLab project URL that passes its pieces to BaseProjectUrl together with a
 * GitlabProjectUrlParser. Constructors taking a URL or path use a shared parser with no context,
 * or a new one when a non-null context is given. Constructors taking namespace and project
 * directly pass no parser. getScmName and getScmUrlExamples supply the GitLab wording.
 */
package com.telralix.nexus.scm.gitlab.dto;

import com.telralix.nexus.scm.api.dto.BaseProjectUrl;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.ProjectUrlParser;

public class GitlabProjectUrl extends BaseProjectUrl implements ProjectUrl {
  /**
   * Context-free parser shared by all instances; its parseContext always returns null.
   */
  private static final ProjectUrlParser urlParser = new GitlabProjectUrlParser(null);

  public GitlabProjectUrl(final String projectUrl) {
    super(projectUrl, urlParser);
  }

  public GitlabProjectUrl(final String projectUrl, final String context) {
    // A null context falls back to the shared parser; an empty string still creates a new parser,
    // whose namespace logic then ignores it.
    super(projectUrl, context == null ? urlParser : new GitlabProjectUrlParser(context));
  }

  public GitlabProjectUrl(final String scheme, final String host, final int port, final String path) {
    super(scheme, host, port, path, urlParser);
  }

  public GitlabProjectUrl(final String scheme,
      final String host,
      final String path)
  {
    super(scheme, host, path, urlParser);
  }

  public GitlabProjectUrl(final String scheme,
      final String host,
      final int port,
      final String namespace,
      final String project)
  {
    super(scheme, host, port, namespace, project);
  }

  public GitlabProjectUrl(final String scheme,
      final String host,
      final String namespace,
      final String project)
  {
    // Passes -1 as the port, the value java.net.URI uses for an undefined port.
    super(scheme, host, -1, namespace, project);
  }

  @Override
  protected String getScmName() {
    return "GitLab";
  }

  @Override
  protected String getScmUrlExamples() {
    return "https://gitlab.com/organization/project or https://my.domain.com/organization/project";
  }
}
