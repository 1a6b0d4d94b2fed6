/*
 * Finds where Maven components appear in the pom files under a root directory and returns ranked
 * source locations for each component. findLocations gets the manifests from the Maven path
 * finder, checks that they lie under the root, and parses them into Models with PomFileParser. For
 * each component it then runs three searches over all models: direct dependencies, managed
 * dependencies, and property definitions. Each hit becomes a RankedSourceLocation that holds the
 * pom path relative to the root, a line number, that line's text and a rank constant from the base
 * class. The hits are then deduplicated and sorted.
 */
package com.telralix.nexus.iq.manifests.maven;

import com.google.common.base.Preconditions;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.finder.PathFinder;
import com.telralix.nexus.iq.finder.PathFinderFactory;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;
import com.telralix.nexus.iq.manifests.BaseLocationFinder;
import com.telralix.nexus.iq.manifests.ManifestParser;
import com.telralix.nexus.iq.manifests.utils.ManifestFileReader;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.InputLocation;
import org.apache.maven.model.Model;

/**
 * Locates Maven components in pom.xml files by comparing to model built from the file.
 */
@ParametersAreNonnullByDefault
public class MavenLocationFinder
    extends BaseLocationFinder
{
  /**
   * Key for Model location lookups that gives the line of a dependency's version element.
   */
  private static final String VERSION_KEY = "version";

  /**
   * Key for location lookups that gives the line of the artifactId element. It is used when a
   * match is made without a version.
   */
  private static final String ARTIFACT_ID_KEY = "artifactId";

  @Override
  public Map<ComponentIdentifier, List<RankedSourceLocation>> findLocations(
      final List<ComponentIdentifier> components,
      final Path root)
  {
    // Only components with at least one location get an entry, so a component with no match is
    // absent from the map rather than mapped to an empty list.
    Map<ComponentIdentifier, List<RankedSourceLocation>> map = new HashMap<ComponentIdentifier, List<RankedSourceLocation>>();
    Collection<Path> manifests = getPathFinder().findPathsUnder(root);
    // Preconditions.checkArgument throws IllegalArgumentException when the bound check returns
    // false, so the whole search aborts rather than skipping stray paths.
    Preconditions.checkArgument(ensureAllPathsAreBounded(root, manifests),
        "Not all paths occur under the root path: " + root);
    // Poms that cannot be read or parsed come back as null from PomFileParser and are filtered
    // out, so they just contribute no locations.
    List<Model> models = getManifestParser().convertToModels(manifests);
    for (ComponentIdentifier component : components) {
      List<RankedSourceLocation> locations = discoverLocations(models, component, root);
      if (!locations.isEmpty()) {
        map.put(component, locations);
      }
    }
    return map;
  }

  private List<RankedSourceLocation> discoverLocations(
      final List<Model> models,
      final ComponentIdentifier component,
      final Path root)
  {
    List<RankedSourceLocation> locations = new LinkedList<>();
    // Only components whose format equals "maven", ignoring case, are searched; any other format
    // yields an empty list, and findLocations then leaves that component out.
    if ("maven".equalsIgnoreCase(component.getFormat())) {
      locations.addAll(findDirectDependencyLocations(models, component, root));
      locations.addAll(findManagedDependencyLocations(models, component, root));
      locations.addAll(findPropertyLocations(models, component, root));
    }
    // distinct uses RankedSourceLocation's equals, and sorted needs its natural ordering. The same
    // line can be reached by several matchers, for example an exact match and a range match.
    return locations.stream().distinct().sorted().collect(Collectors.toList());
  }

  private List<RankedSourceLocation> findDirectDependencyLocations(
      final List<Model> models,
      final ComponentIdentifier componentIdentifier,
      final Path root)
  {
    // Runs four matcher passes over each pom's direct dependencies. The same dependency line may
    // be reported more than once with different ranks.
    List<RankedSourceLocation> list = new LinkedList<RankedSourceLocation>();
    for (Model model : models) {
      if (model.getDependencies() != null) {
        // getPomFile must be set on each model; PomFileParser sets it after a successful read.
        String relativePath = getRelativePath(model.getPomFile().toPath().toAbsolutePath(), root);
        ManifestFileReader pomReader = new ManifestFileReader(model.getPomFile().toPath().toAbsolutePath());

        // hasVersion true takes the line of the version element. The no-version pass below passes
        // false, so it reports the artifactId line instead.
        list.addAll(findDependencyLocations(model.getDependencies(),
            relativePath, pomReader,
            PomMatcherFactory.exactMatch(componentIdentifier), DEPENDENCY_VALUE_RANK, true));

        // 4 points less (level 5) than exact match.
        list.addAll(findDependencyLocations(model.getDependencies(),
            relativePath, pomReader,
            PomMatcherFactory.exactMatchNoVersion(componentIdentifier), DEPENDENCY_NO_VERSION_RANK, false));

        // Range matches share the exact-match rank.
        list.addAll(findDependencyLocations(model.getDependencies(),
            relativePath, pomReader,
            PomMatcherFactory.rangeMatch(componentIdentifier), DEPENDENCY_VALUE_RANK, true));

        // 2 points less (level 3) than exact match.
        list.addAll(findDependencyLocations(model.getDependencies(),
            relativePath, pomReader,
            PomMatcherFactory.propertyMatch(componentIdentifier), DEPENDENCY_PROPERTY_RANK, true));
      }
    }
    return list;
  }

  private List<RankedSourceLocation> findManagedDependencyLocations(
      final List<Model> models,
      final ComponentIdentifier componentIdentifier,
      final Path root)
  {
    List<RankedSourceLocation> list = new LinkedList<RankedSourceLocation>();
    for (Model model : models) {
      // Both checks are needed because a pom may have no dependencyManagement section, or one with
      // no dependency list.
      if (model.getDependencyManagement() != null && model.getDependencyManagement().getDependencies() != null) {
        String relativePath = getRelativePath(model.getPomFile().toPath().toAbsolutePath(), root);
        ManifestFileReader pomReader = new ManifestFileReader(model.getPomFile().toPath().toAbsolutePath());
        List<Dependency> dependencies = model.getDependencyManagement().getDependencies();
        // one point more than direct dependency
        list
            .addAll(findDependencyLocations(dependencies, relativePath, pomReader,
                PomMatcherFactory.exactMatch(componentIdentifier), DEPENDENCY_MANAGEMENT_VALUE_RANK, true));
        // same level (level 2) as managed exact match.
        list.addAll(findDependencyLocations(dependencies, relativePath, pomReader,
            PomMatcherFactory.rangeMatch(componentIdentifier), DEPENDENCY_MANAGEMENT_VALUE_RANK, true));
        // 1 point more (level 4) than direct property match.
        list.addAll(findDependencyLocations(dependencies, relativePath, pomReader,
            PomMatcherFactory.propertyMatch(componentIdentifier), DEPENDENCY_MANAGEMENT_PROPERTY_RANK, true));
      }
    }
    return list;
  }

  private List<RankedSourceLocation> findPropertyLocations(
      final List<Model> models,
      final ComponentIdentifier componentIdentifier,
      final Path root)
  {
    // Whereas other methods use line numbers from pom files, we use InputLocation objects a little
    // differently. For every pom, we search for 'fixed' properties via custom logic in the EnhancedMavenReader. A
    // property is considered 'fixed' if it looks like <property>10</property>
    List<Dependency> propertyVersionDependencyList = findDependenciesWithPropertyVersion(models, componentIdentifier);
    // If no dependency in any model uses a property for its version, the scan over models is
    // skipped entirely.
    Set<String> properties = extractPropertyNames(propertyVersionDependencyList);
    if (properties.isEmpty()) {
      return Collections.emptyList();
    }
    List<RankedSourceLocation> list = new LinkedList<>();
    // Every model is scanned, not only the one that uses the property, so a property defined in a
    // parent pom is reported at its defining file.
    for (Model model : models) {
      String relativePath = getRelativePath(model.getPomFile().toPath().toAbsolutePath(), root);
      ManifestFileReader pomReader = new ManifestFileReader(model.getPomFile().toPath().toAbsolutePath());
      addPropertyLocations(properties, model, relativePath, pomReader, list);
    }
    return list;
  }

  /**
   * Returns a set, so a property used by several dependencies is looked up once.
   */
  private Set<String> extractPropertyNames(final List<Dependency> propertyVersionDependencyList) {
    // Trims first, then strips a leading "${" and a trailing "}", for example " ${bar} " becomes
    // "bar".
    return propertyVersionDependencyList.stream()
        .map(Dependency::getVersion) // get the property '${bar}'
        .map(v -> v.trim().replaceAll("^(\\$\\{)|}$", "")) // turn it into 'bar'
        .collect(Collectors.toSet());
  }

  /**
   * The predicate picks the dependencies, rank is copied into every result, and hasVersion chooses
   * which element's line is reported.
   */
  private List<RankedSourceLocation> findDependencyLocations(
      final List<Dependency> dependencies,
      final String relativePath,
      final ManifestFileReader pomReader,
      final Predicate<Dependency> predicate,
      final int rank,
      final boolean hasVersion)
  {
    return dependencies.stream()
        .filter(predicate) // filter by users predicate
        .map(d -> {
          // get location of version if present, artifact otherwise.
          int lineNumber = hasVersion ? d.getLocation(VERSION_KEY).getLineNumber()
              : d.getLocation(ARTIFACT_ID_KEY).getLineNumber();
          // pomReader supplies the text of that line so the location carries the matching source
          // line.
          return new RankedSourceLocation(relativePath, lineNumber, pomReader.getLine(lineNumber), rank);
        })
        .collect(Collectors.toList());
  }

  /**
   * Collects property-versioned dependencies from both the direct and the managed dependency lists
   * of every model.
   */
  private List<Dependency> findDependenciesWithPropertyVersion(
      final List<Model> models, final ComponentIdentifier componentIdentifier)
  {
    List<Dependency> propertyVersionDependencySet = new LinkedList<>();
    Predicate<Dependency> propertyMatch = PomMatcherFactory.propertyMatch(componentIdentifier);
    for (Model model : models) {
      if (model.getDependencies() != null) {
        List<Dependency> dependencyList = model.getDependencies().stream()
            .filter(propertyMatch) // finds version like ${property}
            .collect(Collectors.toList());

        propertyVersionDependencySet.addAll(dependencyList);
      }
      if (model.getDependencyManagement() != null && model.getDependencyManagement().getDependencies() != null) {
        List<Dependency> dependencyList = model.getDependencyManagement().getDependencies().stream()
            .filter(propertyMatch) // finds version like ${property}
            .collect(Collectors.toList());

        propertyVersionDependencySet.addAll(dependencyList);
      }
    }
    return propertyVersionDependencySet;
  }

  /**
   * Appends to the caller's list in place rather than returning a new one.
   */
  private void addPropertyLocations(
      final Set<String> properties,
      final Model model,
      final String relativePath,
      final ManifestFileReader pomReader,
      final List<RankedSourceLocation> list)
  {
    for (String property : properties) {
      // EnhancedMavenReader sets this location while scanning lines, overwriting it at each line
      // that contains the property's closing tag. So it points at the last such line, and it is
      // null when this pom has no such tag.
      InputLocation inputLocation = model.getLocation(EnhancedMavenReader.PROPERTY_PREFIX + property);
      if (inputLocation != null) {
        RankedSourceLocation rankedLocation = null;
        rankedLocation = new RankedSourceLocation(relativePath, inputLocation.getLineNumber(),
            pomReader.getLine(inputLocation.getLineNumber()), PROPERTY_RANK);
        list.add(rankedLocation);
      }
    }
  }

  /**
   * Returns the finder from PathFinderFactory on each call; findLocations uses it to list the
   * manifests under the root.
   */
  public PathFinder getPathFinder() {
    return PathFinderFactory.getMavenPathFinder();
  }

  private ManifestParser<Model> getManifestParser() {
    // A new parser per call; it holds no state between calls.
    return new PomFileParser();
  }
}
