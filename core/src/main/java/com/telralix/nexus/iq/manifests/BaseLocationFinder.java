/*
 * Shared base for location finders: rank constants that finders attach to found locations, a check
 * that manifests lie under a root, and conversion to root-relative path strings. Some ranks share
 * a value, so a rank alone does not identify its kind.
 */
package com.telralix.nexus.iq.manifests;

import java.nio.file.Path;
import java.util.Collection;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base implementation of {@link LocationFinder} which contains various helper methods
 */
@ParametersAreNonnullByDefault
public abstract class BaseLocationFinder
    implements LocationFinder
{
  public static final int PROPERTY_RANK = 1;
  public static final int DEPENDENCY_VALUE_RANK = 1;
  public static final int OPTIONAL_DEPENDENCY_RANK = 2;
  public static final int DEPENDENCY_MANAGEMENT_VALUE_RANK = 2;
  public static final int DEPENDENCY_PROPERTY_RANK = 3;
  public static final int DEPENDENCY_MANAGEMENT_PROPERTY_RANK = 4;
  public static final int DEPENDENCY_NO_VERSION_RANK = 5;

  /**
   * Both sides are made absolute before comparing, and startsWith matches whole name elements, so
   * /a/bc is not under /a/b; an empty collection yields true.
   */
  protected boolean ensureAllPathsAreBounded(final Path root, final Collection<Path> manifests) {
    return manifests.stream()
        .allMatch(path -> path.toAbsolutePath().startsWith(root.toAbsolutePath()));
  }

  protected String getRelativePath(Path absolutePath, Path basePath) {
    return basePath.relativize(absolutePath).toString();
  }
}
