/*
 * Plugs the Maven pieces into BaseDependencyUpdater: the Maven path finder, PomFileUpdateFinder to
 * locate updates, PomVersionUpdater to apply them, and the single supported format "maven".
 */
package com.telralix.nexus.iq.manifests.maven;

import com.google.common.collect.ImmutableList;
import com.telralix.nexus.iq.BaseDependencyUpdater;
import com.telralix.nexus.iq.finder.PathFinder;
import com.telralix.nexus.iq.finder.PathFinderFactory;
import com.telralix.nexus.iq.manifests.ManifestUpdateFinder;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdater;

import java.util.List;

/**
 * Maven specific {@link BaseDependencyUpdater}
 * 
 */
public class MavenProjectDependencyUpdater
    extends BaseDependencyUpdater
{
  /**
   * Immutable Guava list, so callers cannot change the supported formats.
   */
  private static final List<String> SUPPORTED_FORMATS = ImmutableList.of("maven");

  @Override
  public PathFinder getPathFinder() {
    return PathFinderFactory.getMavenPathFinder();
  }

  @Override
  public ManifestUpdateFinder getManifestUpdateFinder() {
    // A fresh finder on each call.
    return new PomFileUpdateFinder();
  }

  @Override
  public ManifestVersionUpdater getManifestVersionUpdater() {
    // A fresh updater on each call.
    return new PomVersionUpdater();
  }

  @Override
  public List<String> getSupportedFormats() {
    return SUPPORTED_FORMATS;
  }
}
