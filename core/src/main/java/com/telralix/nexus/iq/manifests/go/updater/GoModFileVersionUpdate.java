/*
 * Immutable record of one pending go.mod edit, holding the file to rewrite and the change to
 * apply. A null path or change is rejected with NullPointerException at construction, and the
 * encoding is fixed at UTF-8, which the updater uses for both reading and writing.
 */
package com.telralix.nexus.iq.manifests.go.updater;

import com.google.common.base.Preconditions;
import com.telralix.nexus.iq.manifests.ManifestChange;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public class GoModFileVersionUpdate
    implements ManifestVersionUpdate
{
  private final Path path;

  private final ManifestChange change;

  public GoModFileVersionUpdate(final Path path, final ManifestChange change) {
    this.path = Preconditions.checkNotNull(path);
    this.change = Preconditions.checkNotNull(change);
  }
  
  @Override
  public Path getPath() {
    return path;
  }

  @Override
  public Charset getManifestEncoding() {
    return StandardCharsets.UTF_8;
  }

  @Override
  public ManifestChange getManifestChange() {
    return change;
  }
}
