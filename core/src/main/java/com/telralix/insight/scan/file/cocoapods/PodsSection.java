/*
 * Builds the PODS: section of a CocoaPods lock file from its raw entry lines, parsing each line
 * into a CocoaPodsDependency and keeping the parsed ones in order.
 */
package com.telralix.insight.scan.file.cocoapods;

import com.telralix.insight.scan.manifest.CocoaPodsDependency;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PodsSection {

  public static final String PODS_SECTION_HEADER = "PODS:";

  private final String header;
  /**
   * A LinkedHashSet keeps the order lines were first seen and drops a later line whose dependency
   * equals an earlier one.
   */
  private final Set<CocoaPodsDependency> dependencies = new LinkedHashSet<>();

  public PodsSection(final List<String> dependencies) {
    this.header = PODS_SECTION_HEADER;
    addDependencies(dependencies);
  }

  private void addDependencies(final List<String> dependencies) {
    for (String dep : dependencies) {
      CocoaPodsDependency dependency = CocoaPodsDependency.fromString(dep);
      // fromString returns null for lines it cannot parse, and those lines are skipped.
      if (dependency != null) {
        this.dependencies.add(dependency);
      }
    }
  }

  public String getHeader() {
    return header;
  }

  public Set<CocoaPodsDependency> getDependencies() {
    return dependencies;
  }
}
