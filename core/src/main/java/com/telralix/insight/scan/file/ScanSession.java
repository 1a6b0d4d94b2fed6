package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The session for the scan processing. This will contain the Scan object and the scan writer.
 */
public class ScanSession {
  private Scan scan;
  private ScanWriter scanWriter;
  /**
   * Starts empty for each session. The getter returns the live set, so callers add hashes to it
   * directly, and the setter replaces it.
   */
  private Set<String> fileHashes;
  /**
   * The features the policy server licenses; null until set, which counts as none.
   */
  private Set<String> licensedFeatures;
  /**
   * The host's environment variables (e.g. a CI build's), read by the processors.
   */
  private final Map<String, String> envVars = new HashMap<>();

  public ScanSession(final Scan scan, final ScanWriter scanWriter) {
    this.fileHashes = new HashSet<>();
    this.scan = scan;
    this.scanWriter = scanWriter;
  }

  public Scan getScan() {
    return scan;
  }

  public void setScan(Scan scan) {
    this.scan = scan;
  }

  public ScanWriter getScanWriter() {
    return scanWriter;
  }

  public void setScanWriter(final ScanWriter scanWriter) {
    this.scanWriter = scanWriter;
  }

  public Set<String> getFileHashes() {
    return fileHashes;
  }

  public void setFileHashes(final Set<String> fileHashes) {
    this.fileHashes = fileHashes;
  }

  public Set<String> getLicensedFeatures() {
    return licensedFeatures;
  }

  public void setLicensedFeatures(final Set<String> licensedFeatures) {
    this.licensedFeatures = licensedFeatures;
  }

  public String getEnvVar(final String name) {
    return envVars.get(name);
  }

  public void setEnvVar(final String name, final String value) {
    envVars.put(name, value);
  }
}
