package com.telralix.insight.scan.model;

/**
 * Specifies the names of well-known scan files. These file names can be used to identity scan files
 * during repository processing.
 */
public interface ScanFileNames {

  /** Specifies the name of the main scan file specifically created by a Sonatype client. */
  String SONATYPE_SCAN_FILENAME = "scan.xml.gz";
}
