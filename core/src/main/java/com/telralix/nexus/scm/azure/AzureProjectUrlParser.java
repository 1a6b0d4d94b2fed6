package com.telralix.nexus.scm.azure;

import com.telralix.nexus.scm.InvalidRepositoryUrlException;
import com.telralix.nexus.scm.api.dto.BaseProjectUrlParser;
import com.telralix.nexus.scm.api.model.ProjectUrlParser;
import com.telralix.nexus.scm.common.URLEncoderUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.Objects;

/**
 * Parse any project URLs with the form {serverRoot}/[{context}]/{org}/{project}/_git/{repo}
 *
 * Examples:
 *  https://dev.azure.com/{org}/{project}/_git/{repo}
 *  https://{host}/tfs/{org}/{project}/_git/{repo}
 *
 */
public class AzureProjectUrlParser
    extends BaseProjectUrlParser
    implements ProjectUrlParser
{
  // constant '_git' included in all repo urls
  public static final String GIT = "_git";

  @Override
  public String parseContext(final URI projectUrl) {
    // The context is every segment before the namespace start.
    String[] pathParts = getPathParts(projectUrl);
    int pivot = getGitPivotIndex(pathParts);
    int endIndex = getNamespaceStartIndex(pathParts, pivot);
    return String.join("/", Arrays.copyOfRange(pathParts, 0, endIndex));
  }

  /**
   * In Azure, the two hierarchical levels of an organization are 'org' and 'project'.
   * However, non-cloud instances can use an app context and legacy urls may not include
   * an org name. To be able to parse all variants of the url and yet distinctly
   * identify the org and project from the context (app + server root) on compound
   * contexts, I return the full namespace as [org, project] as a combined namespace. If there
   * is no org, the return would be [context, project]
   */
  @Override
  public String parseNamespace(final URI projectUrl) {
    String[] pathParts = getPathParts(projectUrl);
    int pivot = getGitPivotIndex(pathParts);
    int startIndex = getNamespaceStartIndex(pathParts, pivot);
    // For /org/proj/_git/repo the pivot is 2 and the start is 0, giving two namespace elements.
    // For /tfs/proj/_git/repo the start moves to 1, giving one.
    int numNamespaceElements = pivot - startIndex;

    switch (numNamespaceElements) {
      case 1:   // missing org
        // With no org, the single segment is paired with the repo name. For example,
        // /tfs/proj/_git/repo gives "proj/repo".
        return String.join("/", pathParts[startIndex], parseProject(projectUrl));
      case 2:   // has both org and project
        // For example, /org/proj/_git/repo gives "org/proj".
        return String.join("/", Arrays.copyOfRange(pathParts, startIndex, pivot));
      default:   // we should have always start with one namespace level
        // This is reached when _git is the first segment, so no namespace comes before it.
        throw new InvalidRepositoryUrlException("Invalid project URL");
    }
  }

  /**
   * Get the pivot at which namespace information starts. It's always the same as
   * where the full context ends up. This requires some special consideration ensure the
   * parsing meets all known requirements:
   *
   *  - Project urls for cloud, on-prem, and no-org.
   *  - Compound contexts (e.g., /tfs/)
   */
  private int getNamespaceStartIndex(final String[] pathParts, final int pivot) {
    // At most two levels, org and project, sit directly before _git.
    int numNamespaceElements = Math.min(2, pivot);
    int startIndex = pivot - numNamespaceElements;

    // when the namespace would start at the first element and that element is 'tfs',
    // it is part of the context rather than the namespace.
    if (startIndex == 0 && "tfs".equals(pathParts[0])) {
      // For example, in /tfs/proj/_git/repo "tfs" is counted as context, leaving only "proj" in
      // the namespace.
      startIndex++;
    }
    return startIndex;
  }

  /**
   * Return the repo's name from the last element in the project url.
   * Url is of the form .../{repo}[?path=...]
   */
  @Override
  public String parseProject(final URI projectUrl) {
    // Strips a trailing ".git", e.g. repo.git becomes repo.
    return getPathPart(projectUrl, getPathParts(projectUrl).length - 1).replaceFirst("\\.git$", "");
  }

  @Override
  public String getPathPart(final URI projectUrl, final int index) {
    // Each call re-parses the whole path. An index outside the segments throws
    // ArrayIndexOutOfBoundsException.
    return getPathParts(projectUrl)[index];
  }

  private String[] getPathParts(final URI projectUrl) {
    checkArgument(projectUrl.getPath(), Objects::nonNull);
    String[] pathParts = Arrays
        .stream(projectUrl.getPath().split("/"))
        .filter(s -> !s.isEmpty())
        .map(URLEncoderUtils::tryEncode)
        .toArray(String[]::new);
    // Empty segments from leading or doubled slashes have been dropped at this point. At least
    // project, _git and repo must remain, and _git must be second to last.
    if (pathParts.length < 3) {
      throw new InvalidRepositoryUrlException("Project path invalid.");
    }
    else if (!GIT.equals(pathParts[pathParts.length - 2])) {
      throw new InvalidRepositoryUrlException(
          "Expecting a valid Azure server clone url in the form https://<domain>/[<context>/]<org>/<project>/_git/<repo>. Provided URL: "
              + projectUrl);
    }
    return pathParts;
  }

  private int getGitPivotIndex(final String[] pathParts) {
    // indexOf finds the first _git, so if an earlier segment is also _git, the pivot lands there
    // instead of before the repo.
    return Arrays.asList(pathParts).indexOf(GIT);
  }
}
