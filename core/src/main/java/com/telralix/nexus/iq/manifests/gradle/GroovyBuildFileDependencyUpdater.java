/*
 * Supplies the base dependency updater with the Gradle pieces it needs: a Gradle path finder, an
 * update finder for Groovy build files, a build-file version updater, and the component formats it
 * accepts.
 */
package com.telralix.nexus.iq.manifests.gradle;

import com.google.common.collect.ImmutableList;
import com.telralix.nexus.iq.BaseDependencyUpdater;
import com.telralix.nexus.iq.finder.PathFinder;
import com.telralix.nexus.iq.finder.PathFinderFactory;
import com.telralix.nexus.iq.manifests.ManifestUpdateFinder;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdater;
import com.telralix.nexus.iq.manifests.gradle.updater.BuildFileVersionUpdater;
import com.telralix.nexus.iq.manifests.gradle.updater.GroovyBuildFileUpdateFinder;

import java.util.List;

public class GroovyBuildFileDependencyUpdater
    extends BaseDependencyUpdater
{

  /**
   * Only "maven" components are accepted; the list is immutable, so callers cannot change the
   * shared constant this class returns.
   */
  private static final List<String> SUPPORTED_FORMATS = ImmutableList.of("maven");

  @Override
  public PathFinder getPathFinder() {
    return PathFinderFactory.getGradlePathFinder();
  }

  @Override
  public ManifestUpdateFinder getManifestUpdateFinder() {
    // Each call returns a new instance rather than a shared one.
    return new GroovyBuildFileUpdateFinder();
  }

  @Override
  public ManifestVersionUpdater getManifestVersionUpdater() {
    return new BuildFileVersionUpdater();
  }

  @Override
  public List<String> getSupportedFormats() {
    return SUPPORTED_FORMATS;
  }

}
