/*
 * Finds where npm components are declared in the package manifests under a root directory, and
 * ranks each place. findLocations collects the manifest paths, checks that they all lie under the
 * root, and parses each one into an NpmDependencyModel. For each component it then scans the
 * "dependencies" and "optionalDependencies" sections of each model. NpmManifestUpdateFinder
 * decides a match from the section, component, name and version. Each match becomes a
 * RankedSourceLocation holding the manifest path relative to the root, the line number and
 * content, and the section's rank. Components with no locations are left out of the returned map.
 */
package com.telralix.nexus.iq.manifests.npm;

import com.google.common.base.Preconditions;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.finder.PathFinder;
import com.telralix.nexus.iq.finder.PathFinderFactory;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;
import com.telralix.nexus.iq.manifests.BaseLocationFinder;
import com.telralix.nexus.iq.manifests.ManifestParser;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@SuppressWarnings("squid:S1171")
public class NpmLocationFinder extends BaseLocationFinder
{
  public static final String DEPENDENCIES_SECTION = "dependencies";
  public static final String OPTIONAL_DEPENDENCIES_SECTION = "optionalDependencies";

  @Override
  public Map<ComponentIdentifier, List<RankedSourceLocation>> findLocations(
      List<ComponentIdentifier> componentIdentifiers,
      Path rootPath)
  {
    Map<ComponentIdentifier, List<RankedSourceLocation>> locationMap = new HashMap<>();
    // Manifests are found and parsed once per call, then shared across all components.
    Collection<Path> manifestPaths = getPathFinder().findPathsUnder(rootPath);

    // Throws IllegalArgumentException before any parsing if the check reports a path outside
    // rootPath.
    Preconditions.checkArgument(ensureAllPathsAreBounded(rootPath, manifestPaths),
        "Not all paths occur under the root path: " + rootPath);

    ManifestParser<NpmDependencyModel> manifestParser = new NpmManifestParser();
    List<NpmDependencyModel> npmDependencyModels = manifestParser.convertToModels(manifestPaths);

    for (ComponentIdentifier componentIdentifier : componentIdentifiers) {
      List<RankedSourceLocation> componentLocations = discoverLocations(
          npmDependencyModels, componentIdentifier, rootPath);

      // A component with no location is absent from the map rather than mapped to an empty list.
      if (!componentLocations.isEmpty()) {
        locationMap.put(componentIdentifier, componentLocations);
      }
    }

    return locationMap;
  }

  private List<RankedSourceLocation> discoverLocations(
      final List<NpmDependencyModel> npmDependencyModels,
      final ComponentIdentifier componentIdentifier,
      final Path rootPath)
  {
    List<RankedSourceLocation> list = new LinkedList<>();

    // A component whose format is not "npm", compared ignoring case, gets an empty list without
    // any model being scanned.
    if (!("npm".equalsIgnoreCase(componentIdentifier.getFormat()))) {
      return list;
    }

    list.addAll(findRequiredDependencyLocations(npmDependencyModels, componentIdentifier, rootPath));
    list.addAll(findOptionalDependencyLocations(npmDependencyModels, componentIdentifier, rootPath));

    // distinct drops locations that are equal under RankedSourceLocation's equals. sorted uses its
    // natural ordering, and would throw ClassCastException if that type were not Comparable.
    return list.stream().distinct().sorted().collect(Collectors.toList());
  }

  private List<RankedSourceLocation> findRequiredDependencyLocations(
      final List<NpmDependencyModel> npmDependencyModels,
      final ComponentIdentifier componentIdentifier,
      final Path rootPath)
  {
    // Required and optional lookups share one scan and differ only in section name and the
    // inherited rank constant.
    return getRankedSourceLocations(npmDependencyModels, componentIdentifier, rootPath, DEPENDENCIES_SECTION, DEPENDENCY_VALUE_RANK);
  }

  private List<RankedSourceLocation> findOptionalDependencyLocations(
      final List<NpmDependencyModel> npmDependencyModels,
      final ComponentIdentifier componentIdentifier,
      final Path rootPath)
  {
    return getRankedSourceLocations(npmDependencyModels, componentIdentifier, rootPath, OPTIONAL_DEPENDENCIES_SECTION,
        OPTIONAL_DEPENDENCY_RANK);
  }

  private List<RankedSourceLocation> getRankedSourceLocations(
      final List<NpmDependencyModel> npmDependencyModels,
      final ComponentIdentifier componentIdentifier,
      final Path rootPath,
      final String dependenciesSection,
      final int rank)
  {
    List<RankedSourceLocation> list = new LinkedList<>();
    for (NpmDependencyModel model : npmDependencyModels) {
      // Computed once per manifest and reused for each matching entry. The manifest path is made
      // absolute before relativizing, resolving a relative path against the working directory.
      String partialLocation = getRelativePath(model.getManifestPath().toAbsolutePath(), rootPath);

      for (NpmDependencyLocationInfo npmDependencyLocationInfo : model.getDependenciesBySection(dependenciesSection)) {
        // getManifestUpdateFinder builds a new NpmManifestUpdateFinder on each call, so one is
        // created for every entry checked.
        if (getManifestUpdateFinder().dependencyMatches(
            dependenciesSection,
            componentIdentifier,
            npmDependencyLocationInfo.getName(),
            npmDependencyLocationInfo.getVersion())) {
          list.add(new RankedSourceLocation(partialLocation, npmDependencyLocationInfo.getLineNumber(),
              (npmDependencyLocationInfo.getLineContent()), rank));
        }
      }
    }
    return list;
  }

  private PathFinder getPathFinder() {
    return PathFinderFactory.getNpmPathFinder();
  }

  private NpmManifestUpdateFinder getManifestUpdateFinder() {
    return new NpmManifestUpdateFinder();
  }

}
