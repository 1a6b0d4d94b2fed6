package com.telralix.nexus.iq.manifests;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.FormatSpecific;

import java.nio.file.Path;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Callers such as DelegatingProjectDependencyUpdater choose implementations by isSupportedFormat
 * before calling. That caller treats a null result as no files updated.
 */
public interface ProjectDependencyUpdater
    extends FormatSpecific
{
  /**
   * Updates all manifest files in the {@code root} path with the {@code newVersion} specified
   * to replace the existing version from the {@code componentIdentifier}.
   * @param componentIdentifier The component containing the name of the component to update
   * @param root The root path containing the manifest files
   * @param newVersion The version to update the component with
   * @return The paths of all manifest files that were updated
   */
  @ParametersAreNonnullByDefault
  Set<Path> updateProjectDependency(final ComponentIdentifier componentIdentifier, final Path root, final String newVersion);
}
