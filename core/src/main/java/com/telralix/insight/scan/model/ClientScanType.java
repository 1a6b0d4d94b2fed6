package com.telralix.insight.scan.model;

/** The type of scan content processed by the Sonatype Client. */
public enum ClientScanType {
  SONATYPE, // scan from Sonatype tools
  SONATYPE_THIRD_PARTY, // scan from a third-party tool that is consumed by Sonatype tools
  /**
   * ClientScanResult only chooses between the two values above.
   */
  SONATYPE_DATA_FEED // data located in a per-format data feed
}
