package com.telralix.insight.scan.file;

import java.io.File;
import java.util.List;

/**
 * A request to scan files and folders (the scan targets) into a session's scan. Item paths are
 * relative to the base folder.
 */
public class FileScanRequest
{
  private final ScanSession scanSession;

  private final List<File> targets;

  private File basedir;

  public FileScanRequest(final ScanSession scanSession, final List<File> targets) {
    this.scanSession = scanSession;
    this.targets = targets;
  }

  public FileScanRequest setBasedir(final File basedir) {
    this.basedir = basedir;
    return this;
  }

  public ScanSession getScanSession() {
    return scanSession;
  }

  public List<File> getTargets() {
    return targets;
  }

  public File getBasedir() {
    return basedir;
  }
}
