package com.telralix.clm.dto.model;

/**
 * What the server answers when it accepts a scan: the scan's id and the report's URL, relative to
 * the server.
 */
public class ScanReceipt
{
  private String scanId;

  private String reportUrl;

  public String getScanId() {
    return scanId;
  }

  public void setScanId(final String scanId) {
    this.scanId = scanId;
  }

  public String getReportUrl() {
    return reportUrl;
  }

  public void setReportUrl(final String reportUrl) {
    this.reportUrl = reportUrl;
  }

  /**
   * The report URL under the given server URL, with one slash between them; null when the receipt
   * has no report URL.
   */
  public String resolveReportUrl(final String serverUrl) {
    if (serverUrl == null || serverUrl.isEmpty()) {
      throw new IllegalArgumentException("server base URL missing");
    }
    if (reportUrl == null) {
      return null;
    }
    String base = serverUrl.endsWith("/") ? serverUrl : serverUrl + '/';
    return base + (reportUrl.startsWith("/") ? reportUrl.substring(1) : reportUrl);
  }
}
