/*
 * Collects the Drupal dependencies found in a list of lines. The constructor trims each line and
 * passes it once through DrupalDependency.fromContent. Lines that do not match are dropped,
 * matches go into an insertion-ordered set, and toString joins them with newlines.
 */
package com.telralix.insight.scan.manifest;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DrupalFile
{
  /**
   * Dependency equality ignores the description, so a later line with the same name and version is
   * dropped and the first description is kept.
   */
  private final Set<DrupalDependency> dependencies = new LinkedHashSet<DrupalDependency>();

  public DrupalFile(final List<String> manifestContents) {
    filterDependencies(manifestContents);
  }

  public static DrupalFile fromContents(final List<String> manifestContents) {
    return new DrupalFile(manifestContents);
  }

  private void filterDependencies(final List<String> manifestContents) {
    for (final String content : manifestContents)
    {
      final String line = content.trim();
      final DrupalDependency dependency = DrupalDependency.fromContent(line);
      if (dependency != null)
      {
        dependencies.add(dependency);
      }
    }
  }

  public Set<DrupalDependency> getDependencies() {
    return dependencies;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    for (final Iterator<DrupalDependency> it = this.dependencies.iterator(); it.hasNext();)
    {
      final DrupalDependency dependency = it.next();
      sb.append(dependency.toString());
      // Newlines go only between entries, so the text has no trailing newline.
      if (it.hasNext())
      {
        sb.append('\n');
      }
    }
    return sb.toString();
  }
}
