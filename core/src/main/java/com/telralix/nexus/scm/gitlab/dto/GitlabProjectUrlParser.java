/*
 * Splits a GitLab project URL's path at its last slash into namespace (index 1) and project name
 * (index 2), optionally dropping a leading context segment from the namespace. The context is
 * fixed at construction, and parseContext returns it unchanged for every URL.
 */
package com.telralix.nexus.scm.gitlab.dto;

import com.google.common.base.CharMatcher;
import com.telralix.nexus.scm.InvalidRepositoryUrlException;
import com.telralix.nexus.scm.api.dto.BaseProjectUrlParser;
import com.telralix.nexus.scm.api.model.ProjectUrlParser;

import java.net.URI;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class GitlabProjectUrlParser
    extends BaseProjectUrlParser
    implements ProjectUrlParser
{

  /**
   * May be null or empty; only a non-empty value changes the namespace result.
   */
  final String context;

  public GitlabProjectUrlParser(final String context) {
    this.context = context;
  }

  @Override
  public String parseContext(final URI projectUrl) {
    return context;
  }

  @Override
  public String getPathPart(final URI projectUrl, final int index) {

    checkArgument(projectUrl.getPath(), Objects::nonNull);
    String path = projectUrl.getPath();

    // Rejects paths shorter than two characters or containing an empty segment, such as "/" or
    // "/a//b".
    if (path == null || path.length() < 2 || path.contains("//")) {
      throw new InvalidRepositoryUrlException("Project path invalid.");
    }

    // Strips leading and trailing slashes, so "/group/sub/proj/" becomes "group/sub/proj".
    path = CharMatcher.anyOf("/").trimFrom(path);

    // The path is a namespace (possibly with subgroups) followed by the project name.
    // Split it at the last slash into the namespace and the project name.
    int lastIndex = path.lastIndexOf('/');
    // A single segment such as "proj" has no namespace and is rejected.
    if (lastIndex == -1) {
      throw new InvalidRepositoryUrlException("Project path invalid.");
    }

    if (index == 1) {
      // namespace part
      if (StringUtils.isNotEmpty(context) && path.startsWith(context + "/") && lastIndex > context.length()) {
        // With context "gitlab" and path "gitlab/group/sub/proj", lastIndex is 16 and this returns
        // substring(7, 16), "group/sub"; for "gitlab/proj" lastIndex equals the context length, so
        // the else branch returns "gitlab" itself.
        return path.substring(context.length() + 1, lastIndex);
      }
      else {
        // Without a matching context, everything before the last slash is the namespace, subgroups
        // included: "group/sub/proj" gives "group/sub".
        return path.substring(0, lastIndex);
      }
    }
    // Everything after the last slash, such as "proj" in "group/sub/proj".
    if (index == 2) {
      // project name part
      return path.substring(lastIndex + 1);
    }
    // Any other index, such as 0 or 3, is rejected.
    throw new InvalidRepositoryUrlException("Index invalid.");
  }
}
