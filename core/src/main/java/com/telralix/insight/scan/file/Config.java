package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.ScanConfiguration;

import java.util.Locale;

/**
 * The switches of the manifest processors, read from the scan configuration.
 */
public class Config
{
  public final boolean bowerScanningEnabled;

  public final boolean swiftManifestScanningEnabled;

  /** The scanner of container references: SONATYPE (the built-in image scanner) or NEUVECTOR. */
  public final ContainerScannerMode containerScannerMode;

  public enum ContainerScannerMode
  {
    SONATYPE, NEUVECTOR
  }

  public Config(final ScanConfiguration configuration) {
    this.bowerScanningEnabled = configuration.getBoolean("bowerScanningEnabled", true);
    this.swiftManifestScanningEnabled = configuration.getBoolean("swiftManifestScanningEnabled", true);
    this.containerScannerMode = ContainerScannerMode.valueOf(
        configuration.getString("containerScannerMode", ContainerScannerMode.SONATYPE.name()).trim().toUpperCase(Locale.ROOT));
  }
}
