/*
 * Supplies the npm-specific pieces a BaseDependencyUpdater works with: the npm path finder, a
 * manifest search that finds matching entries, and an updater that rewrites versions through a
 * channel writer. The only supported format is npm.
 */
package com.telralix.nexus.iq.manifests.npm;

import com.google.common.collect.ImmutableList;
import com.telralix.nexus.iq.BaseDependencyUpdater;
import com.telralix.nexus.iq.finder.PathFinder;
import com.telralix.nexus.iq.finder.PathFinderFactory;
import com.telralix.nexus.iq.manifests.ManifestUpdateFinder;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdater;
import com.telralix.nexus.iq.manifests.ProjectDependencyUpdater;

import java.util.List;

public class NpmProjectDependencyUpdater
    extends BaseDependencyUpdater
    implements ProjectDependencyUpdater
{
  private static final List<String> SUPPORTED_FORMATS = ImmutableList.of("npm");

  @Override
  public PathFinder getPathFinder() {
    return PathFinderFactory.getNpmPathFinder();
  }

  @Override
  public ManifestUpdateFinder getManifestUpdateFinder() {
    // Each call builds a fresh instance rather than sharing one between callers.
    return new NpmManifestUpdateFinder();
  }

  @Override
  public ManifestVersionUpdater getManifestVersionUpdater() {
    return new NpmManifestUpdater(new NpmManifestChannelWriter());
  }

  @Override
  public List<String> getSupportedFormats() {
    return SUPPORTED_FORMATS;
  }
}
