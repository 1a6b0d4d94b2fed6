package com.telralix.insight.scan.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.codehaus.plexus.util.SelectorUtils;

/**
 * Selects paths by Ant-style patterns ({@code **}, {@code *}, {@code ?}): a path matching an exclude
 * is deselected, and with includes given only a path matching one of them is selected.
 */
public class PathSelector
    implements Selector
{
  private final List<String> includes;

  private final List<String> excludes;

  public PathSelector(final Collection<String> includes, final Collection<String> excludes) {
    this.includes = normalize(includes);
    this.excludes = normalize(excludes);
  }

  /**
   * Deselects the classes and resources of the given Java packages (e.g. {@code com.acme}) and their
   * sub-packages.
   */
  public static PathSelector forProprietaryPackages(final Collection<String> packages) {
    final List<String> excludes = new ArrayList<>();
    if (packages != null) {
      for (final String pkg : packages) {
        if (pkg != null && !pkg.trim().isEmpty()) {
          excludes.add("**/" + pkg.trim().replace('.', '/') + "/**");
        }
      }
    }
    return new PathSelector(null, excludes);
  }

  @Override
  public Selection isSelected(final String pathname) {
    final String path = pathname.replace('\\', '/');
    for (final String exclude : excludes) {
      if (SelectorUtils.matchPath(exclude, path, "/", true)) {
        return Selection.DESELECTED;
      }
    }
    if (includes.isEmpty()) {
      return Selection.SELECTED;
    }
    for (final String include : includes) {
      if (SelectorUtils.matchPath(include, path, "/", true)) {
        return Selection.SELECTED;
      }
    }
    return Selection.DESELECTED;
  }

  /**
   * A pattern ending in '/' stands for everything below it, as in Ant.
   */
  private static List<String> normalize(final Collection<String> patterns) {
    final List<String> result = new ArrayList<>();
    if (patterns != null) {
      for (final String pattern : patterns) {
        if (pattern != null && !pattern.trim().isEmpty()) {
          final String p = pattern.trim().replace('\\', '/');
          result.add(p.endsWith("/") ? p + "**" : p);
        }
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return "includes" + includes + " excludes" + excludes;
  }
}
