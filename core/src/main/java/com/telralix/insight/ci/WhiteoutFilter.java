package com.telralix.insight.ci;

import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.io.IOException;

/**
 * Checks entries inside a layer against the tracker and wraps each child it opens, so filtering
 * applies at every depth.
 */
public class WhiteoutFilter
    extends FileVisitor
{
  private final WhiteoutTracker tracker;

  private final int prefixLength;

  public WhiteoutFilter(final WhiteoutTracker tracker, final FileVisitor parent, final int prefixLength) {
    super(parent);
    this.tracker = tracker;
    this.prefixLength = prefixLength;
  }

  @Override
  public FileVisitor openChild(final File parentFile, final String name) throws IOException {
    // Only entries whose parent is an archive are checked here; plain directories open without
    // registering a path. Nor is a directory of the archive registered, as every layer holds the
    // same top-level directories: it is skipped only when a path of an upper layer hides it.
    if (((TFile) parentFile).isArchive() && tracker.isHidden(name.substring(prefixLength))) {
      return null;
    }
    FileVisitor child = super.openChild(parentFile, name);
    return child != null ? new WhiteoutFilter(tracker, child, prefixLength) : null;
  }

  @Override
  public void scanFile(final File parentDir, final String name) throws IOException {
    if (!accept(name)) {
      return;
    }
    super.scanFile(parentDir, name);
  }

  private boolean accept(final String name) {
    // Each call registers the path, so a second call for the same name returns false.
    return tracker.registerPath(name.substring(prefixLength));
  }
}
