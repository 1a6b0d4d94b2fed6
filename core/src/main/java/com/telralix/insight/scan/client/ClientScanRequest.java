package com.telralix.insight.scan.client;

import com.telralix.insight.scan.model.Scan;

/**
 * A request to record the client that takes a scan.
 */
public class ClientScanRequest
{
  private final Scan scan;

  public ClientScanRequest(final Scan scan) {
    this.scan = scan;
  }

  public Scan getScan() {
    return scan;
  }
}
