package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads conanfile.txt and conaninfo.txt files, whose [section] lines and references the Conan model
 * parses as they are; lines are trimmed and comments dropped.
 */
class ConanFileTxtReader
    implements ManifestFileReader
{
  @Override
  public List<String> readLines(final TFile file) {
    final List<String> lines = new ArrayList<>();
    for (final String line : FileUtils.readLines(file)) {
      final String trimmed = line.trim();
      if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
        lines.add(trimmed);
      }
    }
    return lines;
  }
}
