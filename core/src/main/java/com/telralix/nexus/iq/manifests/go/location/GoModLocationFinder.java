/*
 * Locates where Go components are declared in go.mod manifests under a root directory.
 * findLocations gathers manifest paths with the Go path finder, rejects the call unless every path
 * lies under root, parses all manifests once, then asks discoverLocations for each component's
 * matches. Matches come from each model's required and replaced dependencies, each becoming a
 * location with the root-relative path, the module path's line number, that line's text and a
 * rank. Components with no match are left out of the returned map.
 */
package com.telralix.nexus.iq.manifests.go.location;

import com.google.common.base.Preconditions;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.finder.PathFinder;
import com.telralix.nexus.iq.finder.PathFinderFactory;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;
import com.telralix.nexus.iq.manifests.BaseLocationFinder;
import com.telralix.nexus.iq.manifests.ManifestParser;
import com.telralix.nexus.iq.manifests.go.matcher.GoModelMatcherFactory;
import com.telralix.nexus.iq.manifests.go.model.GoDependency;
import com.telralix.nexus.iq.manifests.go.model.GoModel;
import com.telralix.nexus.iq.manifests.go.parser.GoModFileParser;
import com.telralix.nexus.iq.manifests.utils.ManifestFileReader;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class GoModLocationFinder
    extends BaseLocationFinder
{
  @Override
  public Map<ComponentIdentifier, List<RankedSourceLocation>> findLocations(
      List<ComponentIdentifier> components,
      Path root)
  {
    Map<ComponentIdentifier, List<RankedSourceLocation>> map = new HashMap<>();

    Collection<Path> manifests = getPathFinder().findPathsUnder(root);

    // Throws IllegalArgumentException when a found manifest lies outside root, before any parsing
    // happens.
    Preconditions.checkArgument(
        ensureAllPathsAreBounded(root, manifests),
        "Not all paths occur under the root path: " + root
    );
    // Parsed once, outside the loop, so every component is matched against the same models.
    List<GoModel> models = getManifestParser().convertToModels(manifests);
    for (ComponentIdentifier component : components) {
      List<RankedSourceLocation> locations = discoverLocations(models, component, root);
      if (!locations.isEmpty()) {
        map.put(component, locations);
      }
    }
    return map;
  }

  private List<RankedSourceLocation> discoverLocations(
      List<GoModel> models,
      ComponentIdentifier component,
      Path root)
  {
    // Case-insensitive format check; any other format gives an empty list, so that component is
    // left out of the map.
    if (!"golang".equalsIgnoreCase(component.getFormat())) {
      return Collections.emptyList();
    }
    // distinct collapses equal locations and sorted orders them by the natural ordering of
    // RankedSourceLocation.
    return findDependencyLocations(models, component, root)
        .stream()
        .distinct()
        .sorted()
        .collect(Collectors.toList());
  }

  /**
   * Iterates through all the {@link GoModel} objects and finds location matches with the {@code componentIdentifier}
   * @param models a {@link List} of {@link GoModel} objects to process
   * @param componentIdentifier the {@link ComponentIdentifier} to find
   * @param root the root path the returned locations are relative to
   * @return a {@link List} of {@link RankedSourceLocation} that may reference the {@code componentIdentifier}
   */
  private List<RankedSourceLocation> findDependencyLocations(
      final List<GoModel> models,
      final ComponentIdentifier componentIdentifier,
      final Path root)
  {
    List<RankedSourceLocation> list = new LinkedList<>();
    for (GoModel model : models) {
      String relativePath = getRelativePath(model.getGoModFile().toPath().toAbsolutePath(), root);
      // One reader per manifest, shared by the required and replaced scans to fetch line text.
      ManifestFileReader goModReader = new ManifestFileReader(model.getGoModFile().toPath().toAbsolutePath());
      list.addAll(findDependencyLocations(
          model.getRequiredDependencies(),
          relativePath,
          goModReader,
          GoModelMatcherFactory.exactMatch(componentIdentifier),
          BaseLocationFinder.DEPENDENCY_VALUE_RANK)
      );

      // Replaced dependencies use the same exact matcher and rank as required ones, so the rank
      // does not tell the two apart.
      list.addAll(findDependencyLocations(
          model.getReplacedDependencies(),
          relativePath,
          goModReader,
          GoModelMatcherFactory.exactMatch(componentIdentifier),
          BaseLocationFinder.DEPENDENCY_VALUE_RANK)
      );
    }
    return list;
  }

  private List<RankedSourceLocation> findDependencyLocations(
      List<GoDependency> dependencies,
      String relativePath,
      ManifestFileReader goModReader,
      Predicate<GoDependency> matcher,
      int rank)
  {
    // The line number comes from the module path token, so the location points at the line holding
    // the module name.
    return dependencies.stream()
        .filter(matcher)
        .map(d -> new RankedSourceLocation(
            relativePath,
            d.getModulePath().getLineNumber(),
            goModReader.getLine(d.getModulePath().getLineNumber()),
            rank)
        )
        .collect(Collectors.toList());
  }

  private PathFinder getPathFinder() {
    return PathFinderFactory.getGoPathFinder();
  }

  private ManifestParser<GoModel> getManifestParser() {
    return new GoModFileParser();
  }
}
