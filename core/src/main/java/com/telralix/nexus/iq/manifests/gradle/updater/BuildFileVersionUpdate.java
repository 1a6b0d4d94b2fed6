/*
 * Pairs a build file path with the change to apply there, rejecting null for either at
 * construction, and reports UTF-8 as the charset the updater uses to read the file and write its
 * replacement.
 */
package com.telralix.nexus.iq.manifests.gradle.updater;

import com.telralix.nexus.iq.manifests.ManifestChange;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Describes a version update for a build.gradle file.
 *
 * @see BuildFileVersionUpdater
 */
public class BuildFileVersionUpdate
  implements ManifestVersionUpdate
{
  private final Path path;

  private final ManifestChange change;

  public BuildFileVersionUpdate(final Path path, final ManifestChange change) {
    this.path = checkNotNull(path);
    this.change = checkNotNull(change);
  }

  @Override
  public Path getPath() {
    return path;
  }

  @Override
  public Charset getManifestEncoding() {
    // Fixed whatever the file's actual encoding; reading and writing both use this charset.
    return StandardCharsets.UTF_8;
  }

  @Override
  public ManifestChange getManifestChange() {
    return change;
  }
}
