/*
 * Builds the PODS section of a CocoaPods lockfile from raw lines, keeping in first-seen order only
 * the lines that parse as dependencies. Because dependency equality uses only name and version,
 * repeats of the same pod collapse into one entry whose indentation and flags come from its first
 * line.
 */
package com.telralix.insight.scan.manifest;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CocoaPodsSection
{
  public static final String PODS_SECTION_HEADER = "PODS:";

  private final String header;

  private final Set<CocoaPodsDependency> dependencies = new LinkedHashSet<>();

  public CocoaPodsSection(final List<String> dependencies) {
    this.header = PODS_SECTION_HEADER;
    addDependencies(dependencies);
  }

  private void addDependencies(final List<String> dependencyLines) {
    for (String line : dependencyLines) {
      CocoaPodsDependency dependency = CocoaPodsDependency.fromString(line);
      if (dependency != null) {
        this.dependencies.add(dependency);
      }
    }
  }

  public String getHeader() {
    return this.header;
  }

  public Set<CocoaPodsDependency> getDependencies() {
    return this.dependencies;
  }
}
