package com.telralix.nexus.iq.manifests;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Contains the data regarding the value changes for an individual manifest file.
 * We expect that implementations will have other requirements and that this may not contain the full set of data.
 *
 */
public interface ManifestChange
{
  /**
   * Gets the properties that make up this change
   *
   * @return the component level properties, not null
   */
  @Nonnull
  Map<String, String> getComponentProperties();

}
