/*
 * Builds a GitHub project URL on top of the shared base URL handling, giving a GitHub display name
 * and example URLs. Every instance parses through one static parser that all instances share.
 */
package com.telralix.nexus.scm.github.dto;

import com.telralix.nexus.scm.api.dto.BaseProjectUrl;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.ProjectUrlParser;
import com.telralix.nexus.scm.common.SimpleProjectUrlParser;

public class GitHubProjectUrl
    extends BaseProjectUrl implements ProjectUrl
{
  private static final ProjectUrlParser urlParser = new SimpleProjectUrlParser();

  public GitHubProjectUrl(final String projectUrl) {
    super(projectUrl, urlParser);
  }

  @Override
  protected String getScmName() {
    return "GitHub";
  }

  @Override
  protected String getScmUrlExamples() {
    // Both examples are returned as one string joined by "or", so the host part is not limited to
    // one domain.
    return "https://github.com/organization/project/ or https://my.domain.com/organization/project/";
  }
}
