/*
 * Returns one slash-separated segment of a URL path by index, rejecting a null path and any index
 * past the last segment.
 */
package com.telralix.nexus.scm.common;

import com.telralix.nexus.scm.InvalidRepositoryUrlException;
import com.telralix.nexus.scm.api.dto.BaseProjectUrlParser;
import com.telralix.nexus.scm.api.model.ProjectUrlParser;

import java.net.URI;
import java.util.Objects;

public class SimpleProjectUrlParser extends BaseProjectUrlParser implements ProjectUrlParser
{
  @Override
  public String getPathPart(URI projectUrl, int index) {
    checkArgument(projectUrl.getPath(), Objects::nonNull);

    // The leading slash yields an empty first element, so for "/org/project.git" index 1 is "org",
    // index 2 is "project.git" and index 3 throws.
    String[] pathParts = projectUrl.getPath().split("/");
    if (pathParts.length <= index) {
      throw new InvalidRepositoryUrlException("Project path invalid.");
    }
    return pathParts[index];
  }
}
