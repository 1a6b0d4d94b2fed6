/*
 * Wraps each child visitor that the parent opens. When the child's item is a DirectoryScanItem and
 * its name ends in "layer.tar", the child is scanned through a WhiteoutFilter that shares this
 * tracker and uses the child's prefixLength.
 */
package com.telralix.insight.ci;

import com.telralix.insight.scan.model.DirectoryScanItem;

import java.io.File;
import java.io.IOException;

public class LayerTarFilter
    extends FileVisitor
{
  private final WhiteoutTracker tracker;

  public LayerTarFilter(final WhiteoutTracker tracker, final FileVisitor parent) {
    super(parent);
    this.tracker = tracker;
  }

  @Override
  public FileVisitor openChild(final File parentFile, final String name) throws IOException {
    FileVisitor child = super.openChild(parentFile, name);
    if (child != null && child.item instanceof DirectoryScanItem && name.endsWith("layer.tar")) {
      return new WhiteoutFilter(tracker, child, child.prefixLength);
    }
    return child;
  }
}
