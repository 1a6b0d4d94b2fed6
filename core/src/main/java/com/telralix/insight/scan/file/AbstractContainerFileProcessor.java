package com.telralix.insight.scan.file;

import java.io.File;

/**
 * The scan side of container scanning: which scan targets are container references.
 */
public abstract class AbstractContainerFileProcessor
{
  /** The prefix of a container reference, e.g. {@code container:alpine:3.19}. */
  public static final String CONTAINER_PREFIX = "container:";

  /**
   * A container reference names an image, not a file, so nothing exists at its path.
   */
  public static boolean isContainerFile(final File file) {
    return file.getPath().startsWith(CONTAINER_PREFIX);
  }
}
