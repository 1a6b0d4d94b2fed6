package com.telralix.nexus.scm.api.dto;

import com.telralix.nexus.scm.InvalidRepositoryUrlException;
import com.telralix.nexus.scm.api.model.ProjectUrlParser;

import java.net.URI;
import java.util.function.Predicate;

/**
 * Parser whose URLs read /namespace/project: the namespace is path part 1 and the project path
 * part 2 without ".git". Subclasses say how the path splits into parts.
 */
public abstract class BaseProjectUrlParser
    implements ProjectUrlParser
{
  /**
   * @throws InvalidRepositoryUrlException when the value does not pass the check.
   */
  protected <T> void checkArgument(final T value, final Predicate<T> check) {
    if (!check.test(value)) {
      throw new InvalidRepositoryUrlException("Project path invalid.");
    }
  }

  /**
   * No context unless a subclass finds one.
   */
  @Override
  public String parseContext(final URI projectUrl) {
    return null;
  }

  @Override
  public String parseNamespace(final URI projectUrl) {
    return getPathPart(projectUrl, 1);
  }

  @Override
  public String parseProject(final URI projectUrl) {
    String project = getPathPart(projectUrl, 2);
    return project.endsWith(".git") ? project.substring(0, project.length() - ".git".length()) : project;
  }
}
