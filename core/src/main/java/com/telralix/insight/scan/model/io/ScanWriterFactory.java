package com.telralix.insight.scan.model.io;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;

/**
 * Creates the writers of scan files.
 */
public class ScanWriterFactory
{
  private final Logger log;

  public ScanWriterFactory(final Logger log) {
    this.log = log;
  }

  /**
   * Creates the file's folder if needed; an existing file is replaced.
   */
  public ScanWriter newWriter(final File scanFile) throws IOException {
    final File dir = scanFile.getAbsoluteFile().getParentFile();
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("Cannot create the folder of " + scanFile);
    }
    log.debug("Writing scan to {}", scanFile);
    return new ScanWriter(scanFile);
  }
}
