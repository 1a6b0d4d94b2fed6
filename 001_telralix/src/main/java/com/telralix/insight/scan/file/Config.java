package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.ScanConfiguration;

/**
 * The switches of the manifest processors, read from the scan configuration.
 */
public class Config
{
  public final boolean bowerScanningEnabled;

  public final boolean swiftManifestScanningEnabled;

  public Config(final ScanConfiguration configuration) {
    this.bowerScanningEnabled = configuration.getBoolean("bowerScanningEnabled", true);
    this.swiftManifestScanningEnabled = configuration.getBoolean("swiftManifestScanningEnabled", true);
  }
}
