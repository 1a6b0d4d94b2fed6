/*
 * Locates each go.mod occurrence of a component and turns it into a pending version update.
 * Manifests are parsed anew on each call. Required dependencies are matched first and replacement
 * targets second, and each hit becomes a GoModFileVersionUpdate pointing at the file its model
 * came from. Excluded dependencies are never considered.
 */
package com.telralix.nexus.iq.manifests.go.updater;

import com.google.common.annotations.VisibleForTesting;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.manifests.ManifestParser;
import com.telralix.nexus.iq.manifests.ManifestUpdateFinder;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;
import com.telralix.nexus.iq.manifests.go.matcher.GoModelMatcherFactory;
import com.telralix.nexus.iq.manifests.go.model.GoDependency;
import com.telralix.nexus.iq.manifests.go.model.GoModel;
import com.telralix.nexus.iq.manifests.go.parser.GoModFileParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class GoModFileUpdateFinder implements ManifestUpdateFinder {

  @Override
  public List<ManifestVersionUpdate> findComponentInManifests(final ComponentIdentifier componentIdentifier, final Collection<Path> manifests)
  {
    // A new parser is created on each call, and files that fail to parse are simply absent from
    // the models.
    ManifestParser<GoModel> parser = new GoModFileParser();

    List<GoModel> models = parser.convertToModels(manifests);
    List<ManifestVersionUpdate> results = new ArrayList<>();

    // Required hits come before replacement hits in the result, and a module that is both required
    // and a replacement target at the same version yields two updates for the same file.
    results.addAll(createUpdatesForRequiredDependencies(models, componentIdentifier));
    results.addAll(createUpdatesForReplacedDependencies(models, componentIdentifier));

    return results;
  }

  @VisibleForTesting
  List<ManifestVersionUpdate> createUpdatesForRequiredDependencies(List<GoModel> models, final ComponentIdentifier componentIdentifier) {
    Predicate<GoDependency> exactMatch = GoModelMatcherFactory.exactMatch(componentIdentifier);
    List<GoDependency> matchingDependencies = findMatchingDependencies(models, exactMatch, true);
    return collectVersionUpdates(matchingDependencies);
  }

  @VisibleForTesting
  List<ManifestVersionUpdate> createUpdatesForReplacedDependencies(List<GoModel> models, final ComponentIdentifier componentIdentifier) {
    Predicate<GoDependency> exactMatch = GoModelMatcherFactory.exactMatch(componentIdentifier);
    List<GoDependency> matchingDependencies = findMatchingDependencies(models, exactMatch, false);
    return collectVersionUpdates(matchingDependencies);
  }

  /**
   * The path comes from the dependency's back-reference to its model, so each update targets the
   * file that the match was read from.
   */
  private List<ManifestVersionUpdate> collectVersionUpdates(Collection<GoDependency> dependencies) {
    return dependencies.stream()
        .map(d-> new GoModFileVersionUpdate(d.getModel().getGoModFile().toPath(), new GoDependencyChange(d))).collect(Collectors.toList());
  }

  /**
   * When the flag is true the required list is searched, otherwise the replaced list; matches keep
   * model order, then list order.
   */
  private List<GoDependency> findMatchingDependencies(List<GoModel> models,
                               Predicate<GoDependency> matcher,
                               boolean lookupRequiredList) {
    return models
    .stream()
    .flatMap(m -> lookupRequiredList ? m.getRequiredDependencies().stream() : m.getReplacedDependencies().stream())
    .filter(matcher)
    .collect(Collectors.toList());
  }
}
