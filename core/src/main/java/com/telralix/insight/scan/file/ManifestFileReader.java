package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.util.List;

/**
 * Reads a manifest into the lines its processor parses.
 */
interface ManifestFileReader
{
  List<String> readLines(TFile file);
}
