package com.telralix.nexus.iq.manifests.gradle.updater;

import com.telralix.nexus.iq.manifests.ManifestChange;

/**
 * Changes to be applied to build.gradle files.
 */
public interface BuildFileChange
  extends ManifestChange
{
  /**
   * @return The updateable model element that represents the change.
   */
  Object getModelElement();
}
