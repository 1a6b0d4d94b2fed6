/*
 * Pairs a manifest path with the NpmManifestChange found in it; NpmManifestUpdateFinder creates
 * these and NpmManifestUpdater consumes them.
 */
package com.telralix.nexus.iq.manifests.npm;

import com.telralix.nexus.iq.manifests.ManifestChange;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public class NpmVersionUpdate
    implements ManifestVersionUpdate
{
  private final Path path;
  private final NpmManifestChange npmManifestChange;

  /**
   * Package-private, so only code in this package, such as the update finder, creates instances.
   */
  NpmVersionUpdate(final Path path, final NpmManifestChange npmManifestChange) {
    this.path = path;
    this.npmManifestChange = npmManifestChange;
  }

  @Override
  public Path getPath() {
    return path;
  }

  @Override
  public ManifestChange getManifestChange() {
    return npmManifestChange;
  }

  @Override
  public Charset getManifestEncoding() {
    // Fixed at UTF-8 whatever the file holds; the updater passes it to the channel writer for the
    // rewrite.
    return StandardCharsets.UTF_8;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("NpmVersionUpdate{");
    sb.append("path=").append(path);
    sb.append(", npmManifestChange=").append(npmManifestChange);
    sb.append('}');
    return sb.toString();
  }
}
