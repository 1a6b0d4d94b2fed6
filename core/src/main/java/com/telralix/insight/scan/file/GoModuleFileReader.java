package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.util.List;

/**
 * Reads go.sum and go.list files, whose lines already start with the module name and version.
 */
class GoModuleFileReader
    implements ManifestFileReader
{
  @Override
  public List<String> readLines(final TFile file) {
    return FileUtils.readLines(file);
  }
}
