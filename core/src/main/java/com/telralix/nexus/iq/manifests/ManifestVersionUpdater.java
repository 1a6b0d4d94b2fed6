package com.telralix.nexus.iq.manifests;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Applies one already-located change to a single manifest file rather than searching a whole
 * project.
 */
public interface ManifestVersionUpdater
{
  /**
   * Updates the version of the component described with an existing manifest with a new {@code version} number at
   * the location specified by the {@code manifestVersionUpdate}.
   *
   * @param manifestVersionUpdate the object describing the update to make
   * @param version               the new version to update the component to
   * @return Returns the {@link Path} to the updated manifest, if any
   */
  Optional<Path> update(ManifestVersionUpdate manifestVersionUpdate, String version);
}
