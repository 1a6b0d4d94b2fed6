package com.telralix.nexus.scm.azure.dto;

import com.telralix.nexus.scm.api.dto.BaseProjectUrl;
import com.telralix.nexus.scm.api.model.ProjectUrl;
import com.telralix.nexus.scm.azure.AzureProjectUrlParser;

import java.util.StringJoiner;

/**
 * A consistent way of handling a URL for a project in a SCM.
 */
public class AzureProjectUrl
    extends BaseProjectUrl
    implements ProjectUrl
{
  /**
   * A single parser instance is shared by every AzureProjectUrl and is handed to the base class on
   * each construction.
   */
  private static final AzureProjectUrlParser urlParser = new AzureProjectUrlParser();

  /**
   * Constructor for an AzureProjectUrl
   * @param projectUrl a string representation of the URL
   */
  public AzureProjectUrl(final String projectUrl) {
    super(projectUrl, urlParser);
  }

  /**
   * @return "Azure"
   */
  @Override
  protected String getScmName() {
    return "Azure";
  }

  /**
   * @return Azure URL examples
   */
  @Override
  protected String getScmUrlExamples() {
    return "https://dev.azure.com/org/proj/_git/repo or https://example.com/org/proj/_git/repo";
  }

  /**
   * @return the path of the URL
   */
  @Override
  public String getPath() {
    return getPath(getContext(), getNamespace(), getProject());
  }

  /**
   * Get path from context, project and org name.
   * @param context the context of the azure instance
   * @param namespace the project namespace
   * @param project the project name
   * @return the path
   */
  public static String getPath(String context, String namespace, String project) {
    // The "/" prefix makes the result always start with a slash. For example, context "tfs",
    // namespace "org" and project "repo" give "/tfs/org/_git/repo".
    StringJoiner stringJoiner = new StringJoiner("/", "/", "");
    // A null or empty context is left out, so the path is "/org/_git/repo" rather than one with a
    // doubled slash.
    if (context != null && !context.isEmpty()) {
      stringJoiner.add(context);
    }
    return stringJoiner
        .add(namespace)
        .add("_git")
        .add(project)
        .toString();
  }

  /**
   * Get URL from base URL, context, project and org name.
   * @param baseUrl the base URL of the azure instance
   * @param context the context of the azure instance
   * @param namespace the project namespace
   * @param project the project name
   * @return the absolute URL
   */
  public static String getUrl(String baseUrl, String context, String namespace, String project)
  {
    return baseUrl + getPath(context, namespace, project);
  }

}
