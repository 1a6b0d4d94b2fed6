/*
 * Loads a file's lines once in the constructor and serves them by 1-based number. A read failure
 * is logged and leaves an empty array, so later getLine calls return null instead of throwing.
 */
package com.telralix.nexus.iq.manifests.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManifestFileReader {

  private final Path filePath;

  private String[] fileLines;

  private static final Logger log = LoggerFactory.getLogger(ManifestFileReader.class);

  public ManifestFileReader(final Path filePath) {
    this.filePath = filePath;
    readManifestFile();
  }

  /**
   * @param lineNumber 1 based
   */
  public String getLine(final int lineNumber) {
    // A number past the last line returns null; for a three-line file, getLine(4) is null.
    return (fileLines.length >= lineNumber) ? fileLines[lineNumber - 1] : null;
  }

  private void readManifestFile() {
    try {
      // Files.readAllLines decodes as UTF-8 and strips the line terminators.
      fileLines = Files.readAllLines(filePath).toArray(new String[] {});
    }
    catch (IOException e) {
      log.error("Could not read manifest file: {}", filePath, e);
      fileLines = new String[] {};
    }
  }

}
