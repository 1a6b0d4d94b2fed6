/*
 * Parses Bitbucket Server HTTP(S) clone URLs of the form .../scm/<project>/<repo>.git into a
 * context path, a namespace and a project. Each accessor splits the URI path again and rejects it
 * unless the third-to-last segment is scm. For /bitbucket/scm/PROJ/repo.git the context is
 * bitbucket, the namespace is PROJ and the project is repo.
 */
package com.telralix.nexus.scm.bitbucket.dto;

import com.telralix.nexus.scm.InvalidRepositoryUrlException;
import com.telralix.nexus.scm.api.dto.BaseProjectUrlParser;
import com.telralix.nexus.scm.api.model.ProjectUrlParser;

import java.net.URI;
import java.util.Arrays;
import java.util.Objects;

public class BitbucketServerProjectUrlParser extends BaseProjectUrlParser implements ProjectUrlParser {

  @Override
  public String parseContext(URI projectUrl) {
    String[] pathParts = Arrays.stream(getPathParts(projectUrl))
        .filter(string -> !string.isEmpty())
        .toArray(String[]::new);
    // Empty segments were filtered out first, so the last three segments are scm, project and
    // repo. Everything before them is the context, which is empty for a URL rooted directly at
    // /scm.
    String[] contextPathParts = Arrays.copyOfRange(pathParts, 0, pathParts.length - 3);
    return String.join("/", contextPathParts);
  }

  @Override
  public String parseNamespace(URI projectUrl) {
    return getPathPart(projectUrl, getPathParts(projectUrl).length - 2);
  }

  @Override
  public String parseProject(URI projectUrl) {
    return getPathPart(projectUrl, getPathParts(projectUrl).length - 1).replaceFirst("\\.git$", "");
  }

  @Override
  public String getPathPart(URI projectUrl, int index) {
    return getPathParts(projectUrl)[index];
  }

  private String[] getPathParts(final URI projectUrl) {
    checkArgument(projectUrl.getPath(), Objects::nonNull);

    // A leading slash produces an empty first element, so /scm/PROJ/repo.git splits into four
    // parts with scm at length - 3. split also drops trailing empty strings, so a trailing slash
    // is ignored.
    String[] pathParts = projectUrl.getPath().split("/");
    if (pathParts.length < 3) {
      throw new InvalidRepositoryUrlException("Expect at minimum 3 path segments in a valid Bitbucket server clone url");
    }
    String recommendation = "Expecting a valid Bitbucket server clone url in the form https://<domain>/scm/<project>/<repo>. " +
        "If you are using an SSH clone URL, please use the HTTP(S) clone URL instead. Provided URL: ";
    if (!"scm".equals(pathParts[pathParts.length - 3])) {
      throw new InvalidRepositoryUrlException(recommendation + projectUrl);
    }
    return pathParts;
  }
}
