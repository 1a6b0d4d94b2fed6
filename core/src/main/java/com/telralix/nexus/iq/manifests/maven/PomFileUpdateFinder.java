package com.telralix.nexus.iq.manifests.maven;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.manifests.ManifestParser;
import com.telralix.nexus.iq.manifests.ManifestUpdateFinder;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PomFileUpdateFinder
    implements ManifestUpdateFinder
{
  private static final Logger log = LoggerFactory.getLogger(PomFileUpdateFinder.class);

  @Override
  public List<ManifestVersionUpdate> findComponentInManifests(
      final ComponentIdentifier componentIdentifier,
      final Collection<Path> manifests)
  {
    ManifestParser<Model> parser = new PomFileParser();
    // Files that fail to parse are already missing here.
    List<Model> models = parser.convertToModels(manifests);
    // Only logs; models with an unresolved parent are still processed.
    logMissingParents(models, manifests);
    // Order of the result: exact dependency updates, then property updates, then range updates.
    List<ManifestVersionUpdate> updates = createUpdatesForDependencies(models, componentIdentifier);
    updates.addAll(createUpdatesForProperties(models, componentIdentifier));
    updates.addAll(createUpdatesForVersionRangeDependencies(models, componentIdentifier));
    return updates;
  }

  private List<Model> findInDependencies(final List<Model> models, final Predicate<Dependency> matcher) {
    return models.stream()
        .filter(model -> model.getDependencies().stream().anyMatch(matcher))
        .collect(Collectors.toList());
  }

  private List<Model> findInDependencyManagement(final List<Model> models, final Predicate<Dependency> matcher) {
    // The null filter must come first, or the next filter fails for poms without
    // dependencyManagement.
    return models.stream()
        .filter(model -> model.getDependencyManagement() != null)
        .filter(model -> model.getDependencyManagement().getDependencies().stream().anyMatch(matcher))
        .collect(Collectors.toList());
  }

  /**
   * Can create updates for direct dependency components and managed dependency components, but not transitive dependency
   * components.
   *
   * @param models the pomfiles as Model objects which contain all module information
   * @param componentIdentifier the identifier for the requested component upgrade
   * @return the list of ManifestVersionUpdate to perform upgrade
   */
  private List<ManifestVersionUpdate> createUpdatesForDependencies(
      final List<Model> models,
      final ComponentIdentifier componentIdentifier)
  {
    final Predicate<Dependency> exactMatch = PomMatcherFactory.exactMatch(componentIdentifier);
    // The set gives one update per pom, even when it matches in both dependencies and
    // dependencyManagement.
    Set<Model> inDependencies = Sets.newHashSet(Iterables.concat(
        findInDependencies(models, exactMatch),
        findInDependencyManagement(models, exactMatch)));
    // extracts these values from the component identifier
    String groupId = componentIdentifier.get("groupId");
    String artifactId = componentIdentifier.get("artifactId");
    String version = componentIdentifier.get("version");
    String classifier = componentIdentifier.get("classifier");
    // The identifier's "extension" becomes the pom's "type".
    String type = componentIdentifier.get("extension");
    PomChange.DependencyChange dependencyChange = PomChange
        .createDependencyChange(groupId, artifactId, version, classifier, type);
    // produce an update for every project in inDependencies
    return collectPomVersionUpdates(inDependencies, dependencyChange);
  }

  /**
   * Create update(s) for this component that have matches when property placeholders are resolved i.e.
   * the case that a property is used as version value for this component.
   * Properties that cannot be resolved for this component are skipped.
   *
   * @param models the pomfiles as Model objects which contain all module information
   * @param componentIdentifier the identifier for the requested component upgrade
   * @return the list of PomVersionUpdate to perform upgrade
   */
  private List<PomVersionUpdate> createUpdatesForProperties(
      final List<Model> models,
      final ComponentIdentifier componentIdentifier)
  {
    final Predicate<Dependency> propertyMatch = PomMatcherFactory.propertyMatch(componentIdentifier);
    // Names arrive stripped of "${" and "}".
    Set<String> versionProperties = findMatchingDependencyVersions(models, propertyMatch);
    // discover property definition for property in versionProperties
    if (!versionProperties.isEmpty()) {
      // Map<PropertyKey, FoundManifestsWithProperty>
      Map<String, List<Model>> propertyDefinitions = versionProperties.stream()
          .collect(Collectors.toMap(
              propertyKey -> propertyKey, propertyKey -> findPropertyDefinitions(
                  models, propertyKey, componentIdentifier.get("version"))));

      // filter out properties that could not be resolved
      Map<String, List<Model>> filteredPropertyDefinitions = propertyDefinitions
          .entrySet().stream().filter(entry -> !entry.getValue().isEmpty())
          .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

      return createUpdatesForProperties(filteredPropertyDefinitions);
    }
    else {
      return Collections.emptyList();
    }
  }

  /**
   * Create Update object(s) from given propertyKey with associated pom models i.e.:
   * ("version.jackson", List<Model>)
   *
   * @param propertyOccurrences map of all properties with their occurring models
   * @return list of PomVersionUpdate for the occurring modules of all properties
   */
  private List<PomVersionUpdate> createUpdatesForProperties(final Map<String, List<Model>> propertyOccurrences) {
    // for all discovered properties create updates for every occurring model
    return propertyOccurrences.entrySet().stream()
        .map(e -> {
          // One change object is shared by all poms that define this property.
          PomChange.PropertyChange propertyChange = PomChange.createPropertyChange(e.getKey());
          return e.getValue().stream().map(
              model -> new PomVersionUpdate(model.getPomFile().toPath(), propertyChange, model.getModelEncoding()))
              .collect(Collectors.toList());
        }).flatMap(Collection::stream)
        .collect(Collectors.toList());
  }

  /**
   * Creates a PomVersionUpdate for the given requestedChange and collection of models.
   *
   * @param models collection of model and associated pom file path, have to contain the target requestedChange to be bumped
   * @param dependencyChange requested dependency change to apply
   * @return list of PomVersionUpdate for all passed models
   */
  private List<ManifestVersionUpdate> collectPomVersionUpdates(
      final Collection<Model> models,
      final PomChange.DependencyChange dependencyChange) {
    return models.stream()
        .map(model -> new PomVersionUpdate(model.getPomFile().toPath(), dependencyChange, model.getModelEncoding()))
        .collect(Collectors.toList());
  }

  /**
   * Finds the models that define the given property with the given value.
   *
   * @param models collection of model and associated pom file path
   * @param propertyName property to search for
   * @param version value of the property that is searched for
   * @return list of models that have the property with given name and value
   */
  private List<Model> findPropertyDefinitions(final List<Model> models, final String propertyName, final String version){
    // containsKey guards the equals call against a missing property.
    return models.stream()
        .filter(model -> model.getProperties().containsKey(propertyName) &&
            model.getProperties().getProperty(propertyName).equals(version))
      .collect(Collectors.toList());
  }

  /**
   * Looks for matching dependencies and dependency management dependencies in models and returns a
   * unique set of their versions with property placeholder markers stripped.
   *
   * @return set of unique versions for the matched dependencies/ dependency management dependencies
   */
  private Set<String> findMatchingDependencyVersions(final List<Model> models, final Predicate<Dependency> matcher) {
    List<String> propertyMatchInDependencies = models.stream()
        .map(model ->
            model.getDependencies().stream().filter(matcher).collect(Collectors.toList()))
        .flatMap(Collection::stream)
        .map(Dependency::getVersion)
        .collect(Collectors.toList());

    List<String> propertyMatchInDependencyManagement = models.stream()
        .filter(model -> model.getDependencyManagement() != null)
        .map(model -> model.getDependencyManagement().getDependencies().stream()
            .filter(matcher)
            .collect(Collectors.toList()))
        .flatMap(Collection::stream)
        .map(Dependency::getVersion)
        .collect(Collectors.toList());


    // The set removes repeated versions. Plain versions without "${...}" pass through unchanged.
    Set<String> properties = Sets.newHashSet(Iterables.concat(propertyMatchInDependencies, propertyMatchInDependencyManagement)).stream()
        .map(this::stripPropertyName)
        .collect(Collectors.toSet());
    return properties;
  }

  @VisibleForTesting
  String stripPropertyName(final String propertyName) {
    // "${version.foo}" becomes "version.foo". Unlike the location finder, no trim is applied.
    return propertyName.replaceAll("^(\\$\\{)|\\}$", "");
  }

  private List<PomVersionUpdate> createUpdatesForVersionRangeDependencies(
      final Collection<Model> models,
      final ComponentIdentifier componentIdentifier)
  {
    // Keeps the version string from the matched dependency, for example "[1.0,2.0)", not the
    // component's version.
    Function<Map.Entry<Model, Optional<Dependency>>, PomVersionUpdate> updateFunction = entry -> new PomVersionUpdate(
        entry.getKey().getPomFile().toPath(),
        PomChange.createDependencyChange(
            componentIdentifier.get("groupId"), componentIdentifier.get("artifactId"),
            entry.getValue().get().getVersion(), componentIdentifier.get("classifier"), componentIdentifier
            .get("extension")
        ), entry.getKey().getModelEncoding());
    // Only the first range-matching dependency in each pom is used.
    List<PomVersionUpdate> updates = models.stream()
        .collect(Collectors.toMap(model -> model,
            model -> model.getDependencies().stream()
                .filter(PomMatcherFactory.rangeMatch(componentIdentifier)).findFirst()))
        .entrySet().stream()
        .filter(entry -> entry.getValue().isPresent())
        .map(updateFunction)
        .collect(Collectors.toList());
    // Managed dependencies are handled separately, so a pom with range matches in both sections
    // gets two updates.
    updates.addAll(models.stream()
            .collect(Collectors.toMap(model -> model, model -> model.getDependencyManagement() != null ?
                model.getDependencyManagement().getDependencies().stream()
              .filter(PomMatcherFactory.rangeMatch(componentIdentifier)).findFirst()
              : Optional.<Dependency>empty()))
        .entrySet().stream()
        .filter(entry -> entry.getValue().isPresent())
        .map(updateFunction)
        .collect(Collectors.toList()));
    return updates;
  }

  /**
   * Parents at the default "../pom.xml" are skipped. For a/b/pom.xml with relativePath
   * "../../parent/pom.xml", the resolved path is parent/pom.xml. contains compares Path objects,
   * so the poms must use the same absolute or relative form.
   */
  void logMissingParents(final List<Model> models, Collection<Path> poms) {
    models.stream()
        .filter(model -> model.getParent() != null && ! "../pom.xml".equals(model.getParent().getRelativePath()))
        // the parent's relative path is resolved against the directory containing the pom
        .map(model -> model.getPomFile().toPath().resolveSibling(model.getParent().getRelativePath())
          .normalize())
        .filter(path -> !poms.contains(path))
        .forEach(path -> log.error("Relatively pathed parent pom not among files to consider: {}", path));
  }
}
