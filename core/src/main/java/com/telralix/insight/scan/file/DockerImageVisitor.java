package com.telralix.insight.scan.file;

import java.io.File;
import java.util.List;

/**
 * Visits the contents of a saved docker image (a folder with a manifest.json): it knows the image's
 * layers, so FileWalker can unpack each layer blob and walk it as a folder.
 */
class DockerImageVisitor
    extends FileVisitor
{
  /** The layer paths of the image manifest, e.g. {@code blobs/sha256/<digest>}. */
  final List<String> dockerLayers;

  DockerImageVisitor(final FileVisitor visitor, final List<File> children) {
    super(visitor);
    this.dockerLayers = DockerUtils.parseDockerManifest(
        DockerUtils.findFirstFileByName(children.toArray(new File[0]), "manifest.json"));
  }

  private DockerImageVisitor(final DockerImageVisitor image, final FileVisitor visitor) {
    super(visitor);
    this.dockerLayers = image.dockerLayers;
  }

  /**
   * The folders of the image are visited with the image's layers known as well.
   */
  @Override
  public FileVisitor enterDirectory(final File dir, final String path) {
    final FileVisitor child = super.enterDirectory(dir, path);
    return child == null ? null : new DockerImageVisitor(this, child);
  }
}
