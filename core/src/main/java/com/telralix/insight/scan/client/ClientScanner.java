package com.telralix.insight.scan.client;

import com.telralix.insight.client.utils.UserAgentUtils;
import com.telralix.insight.scan.model.ScanSummary;

import org.slf4j.Logger;

/**
 * Records the client that takes a scan (tool, version, Java and OS) in the scan summary, so the
 * server can identify it.
 */
public class ClientScanner
{
  private final Logger log;

  public ClientScanner(final Logger log) {
    this.log = log;
  }

  public void scan(final ClientScanRequest request) {
    final ScanSummary summary = request.getScan().getSummary();
    summary.putClientInfo("client.name", UserAgentUtils.getClientName());
    summary.putClientInfo("client.version", UserAgentUtils.getClientVersion());
    summary.putClientInfo("java.version", System.getProperty("java.version"));
    summary.putClientInfo("os.name", System.getProperty("os.name"));
    log.debug("Scanning as {}", UserAgentUtils.getDefaultUserAgent());
  }
}
