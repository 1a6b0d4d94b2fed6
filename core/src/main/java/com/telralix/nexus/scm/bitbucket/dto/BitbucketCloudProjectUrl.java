/*
 * Represents a Bitbucket Cloud repository URL. It hands the raw string to the shared base class
 * with a parser that splits the path by slash, and supplies the display name and sample URL
 * through the base class's overridable hooks.
 */
package com.telralix.nexus.scm.bitbucket.dto;

import com.telralix.nexus.scm.api.dto.BaseProjectUrl;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.ProjectUrlParser;
import com.telralix.nexus.scm.common.SimpleProjectUrlParser;

public class BitbucketCloudProjectUrl extends BaseProjectUrl implements ProjectUrl
{
  private static final ProjectUrlParser urlParser = new SimpleProjectUrlParser();

  public BitbucketCloudProjectUrl(final String projectUrl) {
    super(projectUrl, urlParser);
  }

  @Override
  protected String getScmName() {
    return "Bitbucket Cloud";
  }

  @Override
  protected String getScmUrlExamples() {
    return "https://bitbucket.org/organization/project.git";
  }
}
