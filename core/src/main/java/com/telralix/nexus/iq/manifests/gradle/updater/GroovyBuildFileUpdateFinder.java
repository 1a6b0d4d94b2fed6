package com.telralix.nexus.iq.manifests.gradle.updater;

import com.google.common.annotations.VisibleForTesting;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.scan.tools.manifests.gradle.model.BuildModel;
import com.telralix.insight.scan.tools.manifests.gradle.model.ExternalDependency;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;
import com.telralix.nexus.iq.manifests.ManifestParser;
import com.telralix.nexus.iq.manifests.ManifestUpdateFinder;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;
import com.telralix.nexus.iq.manifests.gradle.matcher.BuildModelMatcherFactory;
import com.telralix.nexus.iq.manifests.gradle.parser.GradleBuildFileParser;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Finds updates inside build.gradle files with Groovy DSL (not Gradle Kotlin DSL).
 */
public class GroovyBuildFileUpdateFinder
  implements ManifestUpdateFinder
{

  @Override
  public List<ManifestVersionUpdate> findComponentInManifests(
      final ComponentIdentifier componentIdentifier,
      final Collection<Path> manifests)
  {
    // A new parser is created on every call.
    ManifestParser<BuildModel> parser = new GradleBuildFileParser();

    // All manifests are parsed once, and the four searches below run over the same models.
    List<BuildModel> models = parser.convertToModels(manifests);

    // First: look for an exact match
    List<ManifestVersionUpdate> updates = createUpdatesForDependencies(models, componentIdentifier);

    // Second: look for a match in version ranges or prefixes
    updates.addAll(createUpdatesForDependenciesWithVersionRanges(models, componentIdentifier));

    // Third: look for a rich version
    updates.addAll(createUpdatesForDependenciesWithRichVersion(models, componentIdentifier));

    // Fourth: look for a property that might be updateable
    updates.addAll(createUpdatesForProperties(models, componentIdentifier));

    return updates;
  }

  /**
   * Finds and creates update models for all version ranges inside models.
   *
   * @param models           the models to search
   * @param componentToFind  component to find version ranges for
   * @return the updates found
   */
  @VisibleForTesting
  List<ManifestVersionUpdate> createUpdatesForDependenciesWithVersionRanges(
      final List<BuildModel> models,
      final ComponentIdentifier componentToFind)
  {
    Predicate<ExternalDependency> rangeMatch = BuildModelMatcherFactory.rangeMatch(componentToFind);
    Predicate<ExternalDependency> prefixMatch = BuildModelMatcherFactory.prefixMatch(componentToFind);

    // Range and prefix matching are combined with or, so a dependency matching both appears only
    // once in this search.
    List<ExternalDependency> matchingDependencies = findInDependencies(models, rangeMatch.or(prefixMatch));
    return collectVersionUpdates(matchingDependencies);
  }

  /**
   * Finds and creates update models for all rich versions inside models.
   *
   * @param models           the models to search
   * @param componentToFind  component to find versions for
   * @return the updates found
   */
  @VisibleForTesting
  List<ManifestVersionUpdate> createUpdatesForDependenciesWithRichVersion(
      final List<BuildModel> models,
      final ComponentIdentifier componentToFind)
  {
    Predicate<ExternalDependency> richVersionMatch = BuildModelMatcherFactory.richVersionMatch(componentToFind);

    List<ExternalDependency> matchingDependencies = findInDependencies(models, richVersionMatch);
    return collectVersionUpdates(matchingDependencies);
  }

  /**
   * Finds and creates update models for all dependencies inside models.
   *
   * @param models           the models to search
   * @param componentToFind  component to find a version for
   * @return the updates found
   */
  @VisibleForTesting
  List<ManifestVersionUpdate> createUpdatesForDependencies(
      final List<BuildModel> models,
      final ComponentIdentifier componentToFind)
  {
    Predicate<ExternalDependency> exactMatch = BuildModelMatcherFactory.exactMatch(componentToFind);

    List<ExternalDependency> matchingDependencies = findInDependencies(models, exactMatch);
    return collectVersionUpdates(matchingDependencies);
  }

  /**
   * Convenience method to abstract solution for 'create updates for dependencies' methods.
   *
   * @param dependencies the dependencies to wrap as version updates
   * @return version updates of matching dependencies
   */
  private List<ManifestVersionUpdate> collectVersionUpdates(final Collection<ExternalDependency> dependencies) {
    // Each update points at the build file that the dependency's model was read from.
    return dependencies.stream()
        .map(d -> new BuildFileVersionUpdate(d.getModel().getBuildFile().toPath(), new DependencyChange(d)))
        .collect(Collectors.toList());
  }

  /**
   * Find dependencies in the build models.
   *
   * @param models the build models to search through
   * @param matcher matcher for matching dependency requirements
   * @return matching dependencies
   */
  private List<ExternalDependency> findInDependencies(
      final List<BuildModel> models,
      final Predicate<ExternalDependency> matcher)
  {
    // Order follows the models, then the dependencies within each model.
    return models.stream()
        .flatMap(m -> m.getDependencies().stream())
        .filter(matcher)
        .collect(Collectors.toList());
  }

  /**
   * Converts property candidates in build gradle files into update models.
   *
   * @param models           models to search
   * @param componentToFind  component to find a property for
   * @return the updates found
   */
  @VisibleForTesting
  List<ManifestVersionUpdate> createUpdatesForProperties(
      final List<BuildModel> models,
      final ComponentIdentifier componentToFind)
  {
    // Find property name references
    Predicate<ExternalDependency> propertyMatch = BuildModelMatcherFactory.propertyNameMatch(componentToFind);
    // As a set, a property referenced by several dependencies is looked up only once.
    Set<String> propertyKeys = findMatchingDependencyVersions(models, propertyMatch);

    if (!propertyKeys.isEmpty()) {
      // Get all property definitions for the versions found in the dependencies
      List<Property> propertyDefinitions = propertyKeys.stream()
          .map(propertyKey -> findPropertyDefinitions(models, propertyKey, componentToFind.get("version")))
          .flatMap(Collection::stream)
          .collect(Collectors.toList());

      return propertyDefinitions.stream()
          .map(p -> new BuildFileVersionUpdate(p.getModel().getBuildFile().toPath(), new PropertyChange(p)))
          .collect(Collectors.toList());
    }

    // No property references means no property updates.
    return Collections.emptyList();
  }

  private List<Property> findPropertyDefinitions(
      final List<BuildModel> models,
      final String propertyKey,
      final String version)
  {
    Predicate<Property> propertyMatch = BuildModelMatcherFactory.propertyValueMatch(version);

    return models.stream()
        .flatMap(m -> m.getProperties().stream())
        .filter(p -> p.getName().equals(propertyKey) && propertyMatch.test(p))
        .collect(Collectors.toList());
  }

  /**
   * Finds the property names referenced by the versions of matching dependencies.
   *
   * @param models            models to search
   * @param matcher           matcher for property names
   * @return the property names found
   */
  private Set<String> findMatchingDependencyVersions(
      final List<BuildModel> models,
      final Predicate<ExternalDependency> matcher)
  {
    List<String> propertyMatchInDependencies = models.stream()
        .map(model -> model.getDependencies().stream().filter(matcher).collect(Collectors.toList()))
        .flatMap(Collection::stream)
        .map(k -> k.getVersion().getValue())
        .collect(Collectors.toList());

    return propertyMatchInDependencies.stream()
        .map(this::stripPropertyName)
        .collect(Collectors.toSet());
  }

  /**
   * Strips ${} and $ from property names
   *
   * @param propertyName the property name to sanitise
   * @return The sanitised property name
   */
  private String stripPropertyName(final String propertyName) {
    // For example, "${springVersion}" and "$springVersion" both become "springVersion";
    // "springVersion" is returned unchanged.
    return propertyName.replaceAll("^(\\$\\{)|\\}$", "").replaceAll("^\\$", "");
  }
}
