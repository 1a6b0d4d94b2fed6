/*
 * Fans a dependency update out to every delegate that supports the component's format and merges
 * the paths they report. The supported formats are the union of all delegates' formats, and that
 * union also goes into the error message when no delegate matches.
 */
package com.telralix.nexus.iq.manifests;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.FormatSpecific;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Validate;

public class DelegatingProjectDependencyUpdater implements ProjectDependencyUpdater
{
  private final List<ProjectDependencyUpdater> delegates;


  public DelegatingProjectDependencyUpdater(final List<ProjectDependencyUpdater> delegates) {
    // Validate.notEmpty rejects a null list with NullPointerException and an empty one with
    // IllegalArgumentException, so delegates always holds at least one updater.
    this.delegates = Validate.notEmpty(delegates, "Must have at least one delegate");
  }

  @Override
  public List<String> getSupportedFormats() {
    // distinct keeps first-seen order, e.g. delegates reporting [golang] and [golang, npm] give
    // [golang, npm].
    return delegates.stream()
        .map(FormatSpecific::getSupportedFormats)
        .flatMap(Collection::stream)
        .distinct()
        .collect(Collectors.toList());
  }

  @Override
  public Set<Path> updateProjectDependency(
      final ComponentIdentifier componentIdentifier,
      final Path root,
      final String newVersion)
  {
    final String format = componentIdentifier.getFormat();

    final List<ProjectDependencyUpdater> updaters = delegates.stream()
        .filter(delegate -> delegate.isSupportedFormat(format))
        .collect(Collectors.toList());

    if (updaters.isEmpty()) {
      throw new IllegalArgumentException("Format '" + format + "' not in supported formats: (" + String.join(", ", getSupportedFormats()) + ")");
    }

    // The set merges paths reported by more than one delegate; a delegate returning null is
    // skipped, so the result is never null.
    Set<Path> paths = new HashSet<>();
    for (final ProjectDependencyUpdater updater : updaters) {
      Set<Path> updated = updater.updateProjectDependency(componentIdentifier, root, newVersion);
      if (updated != null) {
        paths.addAll(updated);
      }
    }
    return paths;
  }
}
