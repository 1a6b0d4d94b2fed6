package com.telralix.nexus.iq.manifests;

import java.nio.charset.Charset;
import java.nio.file.Path;

/**
 * Contains the path to a manifest file to be updated and the data regarding the value changes.
 * We expect that implementations will have other requirements and that this may not contain the full set of data.
 *
 */
public interface ManifestVersionUpdate
{
  /**
   * Gets the path to the manifest
   *
   * @return a path, not null
   */
  Path getPath();

  /**
   * Gets the encoding of the manifest file
   *
   * @return a character set encoding, not null
   */
  Charset getManifestEncoding();

  /**
   * Gets the ManifestChange that represents the data to be updated
   *
   * @return a ManifestChange, not null
   */
  ManifestChange getManifestChange();
}
