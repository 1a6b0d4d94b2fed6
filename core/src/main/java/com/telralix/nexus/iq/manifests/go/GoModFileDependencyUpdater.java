/*
 * Plugs Go module support into BaseDependencyUpdater by supplying the Go path finder, a go.mod
 * update finder, a go.mod version updater and the single format it handles, golang.
 */
package com.telralix.nexus.iq.manifests.go;

import com.google.common.collect.ImmutableList;
import com.telralix.nexus.iq.BaseDependencyUpdater;
import com.telralix.nexus.iq.finder.PathFinder;
import com.telralix.nexus.iq.finder.PathFinderFactory;
import com.telralix.nexus.iq.manifests.ManifestUpdateFinder;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdater;
import com.telralix.nexus.iq.manifests.go.updater.GoModFileUpdateFinder;
import com.telralix.nexus.iq.manifests.go.updater.GoModFileVersionUpdater;

import java.util.List;

public class GoModFileDependencyUpdater
    extends BaseDependencyUpdater
{
  /**
   * An immutable list, so callers of getSupportedFormats cannot alter the format set.
   */
  private static final List<String> SUPPORTED_FORMATS = ImmutableList.of("golang");

  @Override
  public PathFinder getPathFinder() {
    return PathFinderFactory.getGoPathFinder();
  }

  @Override
  public ManifestUpdateFinder getManifestUpdateFinder() {
    // A fresh finder here and a fresh updater below are built on each call, so nothing is kept
    // between calls.
    return new GoModFileUpdateFinder();
  }

  @Override
  public ManifestVersionUpdater getManifestVersionUpdater() {
    return new GoModFileVersionUpdater();
  }

  @Override
  public List<String> getSupportedFormats() {
    return SUPPORTED_FORMATS;
  }
}
