package com.telralix.nexus.iq.manifests;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.location.dto.RankedSourceLocation;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface for paths in manifests that refer to dependencies.
 * All paths returned by finders should be under the root path supplied to {@link #findLocations(List, Path)}.
 */
@ParametersAreNonnullByDefault
public interface LocationFinder {

  /**
   * Find possible locations of the components supplied in {@code components} in the manifests under the {@code root} path.
   * @param components The components to find possible paths for
   * @param root The root path, each supplied path must be under the specified root
   * @return A map of the component identifiers to possible locations within the manifests
   * as well as an overall confidence ranking for each.
   */
  Map<ComponentIdentifier, List<RankedSourceLocation>> findLocations(final List<ComponentIdentifier> components, final Path root);
}
