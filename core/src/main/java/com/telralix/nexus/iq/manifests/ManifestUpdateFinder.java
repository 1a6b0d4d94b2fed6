package com.telralix.nexus.iq.manifests;

import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

/**
 * Finds manifest updates that can be applied to components
 */
public interface ManifestUpdateFinder
{
  /**
   * Find a component in a set of project paths and return a list of manifests which contain the component as
   * a dependency.
   */
  List<ManifestVersionUpdate> findComponentInManifests(
      ComponentIdentifier component,
      Collection<Path> manifests);
}
