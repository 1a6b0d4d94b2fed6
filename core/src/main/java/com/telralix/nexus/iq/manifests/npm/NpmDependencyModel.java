/*
 * Collects the dependency entries parsed from one npm manifest, grouped by section name, together
 * with that manifest's path. Entries are appended to their section in insertion order. A lookup of
 * an unknown section gives an empty list rather than null.
 */
package com.telralix.nexus.iq.manifests.npm;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Convenience class for holding the results of parsing
 * a single npm package manifest file.
 *
 */
public class NpmDependencyModel
{
  private final Map<String, List<NpmDependencyLocationInfo>> dependenciesBySectionMap;

  private Path manifestPath;

  public NpmDependencyModel() {
    this.dependenciesBySectionMap = new HashMap<>();
  }

  public Path getManifestPath() {
    return manifestPath;
  }

  public void setManifestPath(final Path manifestPath) {
    this.manifestPath = manifestPath;
  }

  /**
   * For a known section this is the live stored list. For an unknown one it is
   * Collections.emptyList, which rejects additions.
   */
  public List<NpmDependencyLocationInfo> getDependenciesBySection(final String section) {
    return this.dependenciesBySectionMap.getOrDefault(section, Collections.emptyList());
  }

  public void addDependencyLocationInfoToSection(
      final String section,
      final NpmDependencyLocationInfo details)
  {
    // The first entry for a section creates its list; repeated entries are kept.
    List<NpmDependencyLocationInfo> detailsList = this.dependenciesBySectionMap
        .computeIfAbsent(section, k -> new LinkedList<>());
    detailsList.add(details);
  }

  /**
   * Only adding an entry makes the model non-empty; setting the manifest path alone does not.
   */
  public boolean isEmpty() {
    return this.dependenciesBySectionMap.isEmpty();
  }

  @Override
  public String toString() {
    return "NpmDependencyModel{" +
        "dependencyMap=" + dependenciesBySectionMap +
        ", manifestPath=" + manifestPath +
        '}';
  }
}
