/*
 * Pairs a scan file with the type of scan content it holds, where one boolean picks between
 * SONATYPE and SONATYPE_THIRD_PARTY; without that call the type stays SONATYPE.
 */
package com.telralix.insight.scan.model;

import java.io.File;

public class ClientScanResult {

  private File scanFile;

  private ClientScanType clientScanType = ClientScanType.SONATYPE;

  public ClientScanResult() {}

  public ClientScanResult(File scanFile, boolean hasThirdPartyScanContent) {
    this.scanFile = scanFile;

    setHasThirdPartyScanContent(hasThirdPartyScanContent);
  }

  public File getScanFile() {
    return scanFile;
  }

  public void setScanFile(File scanFile) {
    this.scanFile = scanFile;
  }

  /**
   * SONATYPE_DATA_FEED is never set by this class.
   */
  public void setHasThirdPartyScanContent(boolean hasThirdPartyScanContent) {
    this.clientScanType =
        hasThirdPartyScanContent ? ClientScanType.SONATYPE_THIRD_PARTY : ClientScanType.SONATYPE;
  }

  public ClientScanType getClientScanType() {
    return clientScanType;
  }
}
