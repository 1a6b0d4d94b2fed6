package com.telralix.nexus.iq.manifests.gradle.location;

import com.google.common.base.Preconditions;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.ExternalDependency;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;
import com.telralix.nexus.iq.finder.PathFinder;
import com.telralix.nexus.iq.finder.PathFinderFactory;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;
import com.telralix.nexus.iq.manifests.BaseLocationFinder;
import com.telralix.nexus.iq.manifests.ManifestParser;
import com.telralix.nexus.iq.manifests.gradle.matcher.BuildModelMatcherFactory;
import com.telralix.nexus.iq.manifests.gradle.parser.GradleBuildFileParser;
import com.telralix.nexus.iq.manifests.utils.ManifestFileReader;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class GradleLocationFinder
    extends BaseLocationFinder
{
  /**
   * Discover all locations where the identified components are found in the Gradle build models found underneath the
   * specified root path.
   */
  @Override
  public Map<ComponentIdentifier, List<RankedSourceLocation>> findLocations(
      final List<ComponentIdentifier> components, final Path root)
  {
    Map<ComponentIdentifier, List<RankedSourceLocation>> map = new HashMap<>();
    Collection<Path> manifests = getPathFinder().findPathsUnder(root);

    // Every manifest must lie under root, because locations are reported relative to it. Otherwise
    // this throws IllegalArgumentException before any file is parsed.
    Preconditions.checkArgument(ensureAllPathsAreBounded(root, manifests),
        "Not all paths occur under the root path: " + root);

    List<BuildModel> models = getManifestParser().convertToModels(manifests);

    // for each gav, search through for a set of locations which match
    for (ComponentIdentifier component : components) {
      List<RankedSourceLocation> locations = discoverLocations(models, component, root);
      // Components with no location are left out of the map rather than mapped to an empty list.
      if (!locations.isEmpty()) {
        map.put(component, locations);
      }
    }

    return map;
  }

  private List<RankedSourceLocation> discoverLocations(
      final List<BuildModel> models, final ComponentIdentifier component, final Path root)
  {
    List<RankedSourceLocation> locations = new LinkedList<>();
    // Only the maven format is searched. Any other format, compared case-insensitively, yields an
    // empty list.
    if ("maven".equalsIgnoreCase(component.getFormat())) {

      locations.addAll(findDirectDependencyLocations(models, component, root));
      locations.addAll(findManagedDependencyLocations(models, component, root));
      locations.addAll(findPropertyLocations(models, component, root));
    }

    // The same line can be reported more than once, e.g. by several property names or models.
    // Equal entries collapse here, and the order comes from RankedSourceLocation's natural
    // ordering.
    return locations.stream().distinct().sorted().collect(Collectors.toList());
  }

  /**
   * Searches the build models for direct dependency locations which match this GAV.
   *
   * @return Direct dependency locations for this GAV, each with its rank.
   */
  private List<RankedSourceLocation> findDirectDependencyLocations(
      final List<BuildModel> models, final ComponentIdentifier componentIdentifier, final Path root)
  {
    // Direct ranks: 1 for exact, range, rich and prefix matches, 3 when the version is a property
    // reference and 5 when there is no version. A higher number is the lower rank, as the
    // no-version comment below states.
    List<RankedSourceLocation> list = new LinkedList<>();
    for (BuildModel model : models) {
      // <direct dependencies section>
      String relativePath = getRelativePath(model.getBuildFile().toPath().toAbsolutePath(), root);
      // A reader is created per build file for each pass. Line text is looked up by the
      // dependency's line number.
      ManifestFileReader gradleFileReader = new ManifestFileReader(model.getBuildFile().toPath().toAbsolutePath());

      List<ExternalDependency> directDependencies = model.getDirectDependencies();

      // Exact match
      list.addAll(findDependencyLocations(directDependencies, relativePath, gradleFileReader,
          BuildModelMatcherFactory.exactMatch(componentIdentifier), DEPENDENCY_VALUE_RANK));

      // Exact match without version.  The dependency version could come from a constraint, so reduce the rank
      list.addAll(findDependencyLocations(directDependencies, relativePath, gradleFileReader,
          BuildModelMatcherFactory.exactMatchNoVersion(componentIdentifier), DEPENDENCY_NO_VERSION_RANK));

      // Version range
      list.addAll(findDependencyLocations(directDependencies, relativePath, gradleFileReader,
          BuildModelMatcherFactory.rangeMatch(componentIdentifier), DEPENDENCY_VALUE_RANK));

      // Rich version
      list.addAll(findDependencyLocations(directDependencies, relativePath, gradleFileReader,
          BuildModelMatcherFactory.richVersionMatch(componentIdentifier), DEPENDENCY_VALUE_RANK));

      // Prefix match
      list.addAll(findDependencyLocations(directDependencies, relativePath, gradleFileReader,
          BuildModelMatcherFactory.prefixMatch(componentIdentifier), DEPENDENCY_VALUE_RANK));

      // property name match
      list.addAll(findDependencyLocations(directDependencies, relativePath, gradleFileReader,
          BuildModelMatcherFactory.propertyNameMatch(componentIdentifier), DEPENDENCY_PROPERTY_RANK));
      // </direct dependencies section>

    }

    return list;
  }

  /**
   * Searches the build models for managed dependency locations which match this GAV.
   *
   * @return Managed dependency locations for this GAV, each with its rank.
   */
  private List<RankedSourceLocation> findManagedDependencyLocations(
      final List<BuildModel> models, final ComponentIdentifier componentIdentifier, final Path root)
  {
    // Managed ranks are 2, or 4 for property references. There is no versionless matcher here, so
    // a managed entry without a version is never reported.
    List<RankedSourceLocation> list = new LinkedList<>();
    for (BuildModel model : models) {
      // <managed dependencies section>
      String relativePath = getRelativePath(model.getBuildFile().toPath().toAbsolutePath(), root);
      ManifestFileReader gradleFileReader = new ManifestFileReader(model.getBuildFile().toPath().toAbsolutePath());

      List<ExternalDependency> managedDependencies = model.getManagedDependencies();

      // Exact match
      list.addAll(findDependencyLocations(managedDependencies, relativePath, gradleFileReader,
          BuildModelMatcherFactory.exactMatch(componentIdentifier), DEPENDENCY_MANAGEMENT_VALUE_RANK));

      // Version range
      list.addAll(findDependencyLocations(managedDependencies, relativePath, gradleFileReader,
          BuildModelMatcherFactory.rangeMatch(componentIdentifier), DEPENDENCY_MANAGEMENT_VALUE_RANK));

      // Rich version
      list.addAll(findDependencyLocations(managedDependencies, relativePath, gradleFileReader,
          BuildModelMatcherFactory.richVersionMatch(componentIdentifier), DEPENDENCY_MANAGEMENT_VALUE_RANK));

      // Prefix match
      list.addAll(findDependencyLocations(managedDependencies, relativePath, gradleFileReader,
          BuildModelMatcherFactory.prefixMatch(componentIdentifier), DEPENDENCY_MANAGEMENT_VALUE_RANK));

      // property name match
      list.addAll(findDependencyLocations(managedDependencies, relativePath, gradleFileReader,
          BuildModelMatcherFactory.propertyNameMatch(componentIdentifier), DEPENDENCY_MANAGEMENT_PROPERTY_RANK));
      // </managed dependencies section>

    }

    return list;
  }

  /**
   * Works in two passes. First, property names are collected from matching dependencies in all
   * models. Then every model is searched for those names, so a property defined in a different
   * build file from the one that references it is still found.
   */
  private List<RankedSourceLocation> findPropertyLocations(
      final List<BuildModel> models, final ComponentIdentifier componentIdentifier, final Path root)
  {
    List<ExternalDependency> propertyVersionDependencyList = findDependenciesWithPropertyVersion(models,
        componentIdentifier);
    Set<String> properties = extractPropertyNames(propertyVersionDependencyList);

    // If no dependency refers to a property, no build file is read at all.
    if (properties.isEmpty()) {
      return Collections.emptyList();
    }

    List<RankedSourceLocation> list = new LinkedList<>();
    for (BuildModel model : models) {
      String relativePath = getRelativePath(model.getBuildFile().toPath().toAbsolutePath(), root);
      ManifestFileReader gradleFileReader = new ManifestFileReader(model.getBuildFile().toPath().toAbsolutePath());

      // Only properties whose value matches the component version are reported.
      addPropertyLocations(properties, model, relativePath, gradleFileReader, list,
          componentIdentifier.get("version"));
    }

    return list;
  }

  private Set<String> extractPropertyNames(
      final List<ExternalDependency> propertyVersionDependencyList)
  {
    // Strips a leading "${" and trailing "}", then a bare leading "$". For example,
    // "${springVersion}" and "$springVersion" both become "springVersion". The set removes
    // duplicate names.
    return propertyVersionDependencyList.stream()
        .map(ExternalDependency::getVersion)
        .map(v -> v.getValue().trim().replaceAll("^(\\$\\{)|\\}$", "")
            .replaceAll("^\\$", ""))
        .collect(Collectors.toSet());
  }

  /**
   * Find lines with dependencies that satisfy the given predicate, and assign the rank to those locations.
   *
   * @param dependencies     the list of dependencies that need to be checked
   * @param relativePath     the build file path to pass to the returning RankedSourceLocation constructor
   * @param gradleFileReader the reader that will find the lines in the build file
   * @param matcherPredicate the predicate to use for matching dependencies
   * @param rank             the rank to give found locations
   * @return a list of locations that satisfy the predicate with the rank
   */
  private List<RankedSourceLocation> findDependencyLocations(final List<ExternalDependency> dependencies,
                                                             final String relativePath,
                                                             final ManifestFileReader gradleFileReader,
                                                             final Predicate<ExternalDependency> matcherPredicate,
                                                             final int rank)
  {

    // Both the line number and the line text come from the dependency's last line. A declaration
    // spread over several lines therefore points at its closing line.
    return dependencies
        .stream()
        .filter(matcherPredicate)
        .map(d -> new RankedSourceLocation(relativePath,
            d.getLastLineNumber(),
            gradleFileReader.getLine(d.getLastLineNumber()),
            rank))
        .collect(Collectors.toList());
  }

  /**
   * Find dependencies that satisfy the propertyNameMatch predicate, and return those in a list.
   *
   * @param models              list of Gradle BuildModels to search through
   * @param componentIdentifier the GAV to find propertyNameMatches for
   * @return all dependencies that have versions which are property references starting with '$'
   */
  private List<ExternalDependency> findDependenciesWithPropertyVersion(final List<BuildModel>
                                                                           models,
                                                                       final ComponentIdentifier componentIdentifier)
  {

    // Build up the list of all dependencies that have a version that is a Gradle property reference
    List<ExternalDependency> propertyVersionDependencySet = new LinkedList<>();
    // Uses the same predicate as ranking, so only compile-scope dependencies with matching group,
    // name, extension and classifier contribute names.
    Predicate<ExternalDependency> propertyMatch =
        BuildModelMatcherFactory.propertyNameMatch(componentIdentifier);
    for (BuildModel model : models) {
      // direct dependencies
      List<ExternalDependency> directDependencyList = model.getDirectDependencies()
          .stream()
          .filter(propertyMatch)
          .collect(Collectors.toList());
      propertyVersionDependencySet.addAll(directDependencyList);

      // managed dependencies
      List<ExternalDependency> managedDependencyList = model.getManagedDependencies()
          .stream()
          .filter(propertyMatch)
          .collect(Collectors.toList());
      propertyVersionDependencySet.addAll(managedDependencyList);

    }
    return propertyVersionDependencySet;
  }

  /**
   * This method searches for properties that match the gradle property names, and their values match the requested
   * version, and adds them to the list.
   *
   * @param properties    list of property names to find lines for
   * @param model         BuildModel to search through
   * @param relativePath  path to the model's build file
   * @param fileReader    that gets lines for the given files
   * @param list          add property lines locations to list
   * @param topLevelVersion the GAV version
   */
  private void addPropertyLocations(final Set<String> properties, final BuildModel model, final String relativePath,
                                    final ManifestFileReader fileReader, final List<RankedSourceLocation> list,
                                    final String topLevelVersion) {

    // A property value matches if it equals the version exactly, is a range containing it, or is a
    // prefix pattern covering it.
    Predicate<Property> propertyMatch = BuildModelMatcherFactory.propertyValueMatch(topLevelVersion);

    // Found property name matches
    for (String property : properties) {
      // try find the property value in the model
      Optional<Property> propertyObject = model.getProperties().stream()
          .filter(p -> property.equals(p.getName()))
          .filter(propertyMatch)
          .findFirst();

      propertyObject.ifPresent(p -> {
        RankedSourceLocation rankedLocation = new RankedSourceLocation(
            relativePath,
            p.getLastLineNumber(),
            fileReader.getLine(p.getLastLineNumber()),
            PROPERTY_RANK);
        list.add(rankedLocation);
      });
    }
  }

  private PathFinder getPathFinder()
  {
    return PathFinderFactory.getGradlePathFinder();
  }

  private ManifestParser<BuildModel> getManifestParser() {
    return new GradleBuildFileParser();
  }
}
