/*
 * Turns a list of lines into the Debian dependencies they describe. The constructor parses each
 * line once through DebianDependency.fromString. It keeps the valid results in input order, with
 * duplicates intact, and toString writes them back one per line.
 */
package com.telralix.insight.scan.manifest;

import java.util.ArrayList;
import java.util.List;

public class DebianFile
{
  private final List<DebianDependency> dependencies = new ArrayList<DebianDependency>();

  private DebianFile(final List<String> manifestContents) {
    filterDependencies(manifestContents);
  }

  public static DebianFile fromLines(final List<String> manifestContents) {
    // A null list yields null rather than an empty file.
    if (manifestContents == null)
    {
      return null;
    }
    return new DebianFile(manifestContents);
  }

  private void filterDependencies(final List<String> manifestContents) {
    for (final String line : manifestContents)
    {
      // Lines are trimmed first because leading whitespace would produce an empty first field and
      // fail the two-field check. Lines that fail to parse are skipped.
      final DebianDependency dependency = DebianDependency.fromString(line.trim());
      if (dependency != null)
      {
        dependencies.add(dependency);
      }
    }
  }

  public List<DebianDependency> getDependencies() {
    return dependencies;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    for (final DebianDependency dependency : dependencies)
    {
      sb.append(dependency.toString()).append("\n");
    }
    return sb.toString();
  }
}
