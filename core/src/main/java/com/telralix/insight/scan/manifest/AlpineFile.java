/*
 * Parses a list of lines into an ordered set of Alpine dependencies at construction time;
 * fromContents simply calls the constructor.
 */
package com.telralix.insight.scan.manifest;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class AlpineFile
{
  /**
   * Keeps insertion order, and a repeated name-version pair is kept once.
   */
  private final Set<AlpineDependency> dependencies = new LinkedHashSet<>();

  public AlpineFile(List<String> content) {
    filterDependencies(content);
  }

  public static AlpineFile fromContents(final List<String> contents) {
    return new AlpineFile(contents);
  }

  /**
   * Removes blank and unparsable lines from the caller's list in place, so afterwards it holds
   * only lines that produced a dependency; the list must support removal.
   */
  private void filterDependencies(final List<String> contents) {
    ListIterator<String> iterator = contents.listIterator();
    while (iterator.hasNext()) {
      String line = iterator.next().trim();
      if (line.isEmpty()) {
        iterator.remove();
      }
      else {
        AlpineDependency dependency = AlpineDependency.fromContent(line);
        if (dependency == null) {
          iterator.remove();
        }
        else {
          dependencies.add(dependency);
        }
      }
    }
  }

  public Set<AlpineDependency> getDependencies() {
    return this.dependencies;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Joins entries with newlines and adds no trailing newline; an empty set gives an empty
    // string.
    for (Iterator<AlpineDependency> it = this.dependencies.iterator(); it.hasNext(); ) {
      AlpineDependency dependency = it.next();
      sb.append(dependency.getName()).append("-").append(dependency.getVersion());
      if (it.hasNext()) {
        sb.append('\n');
      }
    }
    return sb.toString();
  }
}
