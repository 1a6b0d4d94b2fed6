/*
 * Represents a Bitbucket Server repository URL, parsed by a server-specific parser, and rebuilds
 * its path from the optional context, the fixed scm segment, the namespace and the project.
 */
package com.telralix.nexus.scm.bitbucket.dto;

import com.telralix.nexus.scm.api.dto.BaseProjectUrl;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.api.model.ProjectUrlParser;

import java.util.Objects;
import java.util.StringJoiner;

public class BitbucketServerProjectUrl extends BaseProjectUrl implements ProjectUrl {
  private static final ProjectUrlParser parser = new BitbucketServerProjectUrlParser();

  public static final String BITBUCKET_SCM = "scm";

  public BitbucketServerProjectUrl(final String repositoryUrl) {
    super(repositoryUrl, parser);
  }

  @Override
  protected String getScmName() {
    return "Bitbucket Server";
  }

  @Override
  protected String getScmUrlExamples() {
    return "https://example.com/{optional-context}/scm/organization/project.git";
  }

  @Override
  public String getPath() {
    // The joiner adds a leading and a trailing slash, so context "git", namespace "org" and
    // project "app" give "/git/scm/org/app/", and with no context the result is "/scm/org/app/".
    StringJoiner stringJoiner = new StringJoiner("/", "/", "/");

    String context = getContext();
    // A null or empty context is skipped so that no empty segment produces a double slash.
    if (Objects.nonNull(context) && !context.isEmpty()) {
      stringJoiner.add(context);
    }

    return stringJoiner
        .add(BITBUCKET_SCM)
        .add(getNamespace())
        .add(getProject())
        .toString();
  }
}
