/*
 * Keeps a report URL that may be relative and resolves it against a server base URL.
 */
package com.telralix.clm.dto.model.repository;

public class QuarantinedComponentReport
{

  private String reportUrl;

  public QuarantinedComponentReport() {
  }

  public String resolveReportUrl(final String serverUrl) {
    return resolveUrl(serverUrl, getReportUrl());
  }

  /**
   * Resolve the given resource URL to the server URL.
   */
  private static String resolveUrl(final String serverUrl, final String resourceUrl) {
    // A null or empty base always throws, even when reportUrl is null; otherwise a null reportUrl
    // comes back as null.
    if (serverUrl == null || serverUrl.isEmpty()) {
      throw new IllegalArgumentException("server base URL missing");
    }

    if (resourceUrl == null) {
      return resourceUrl;
    }

    StringBuilder url = new StringBuilder(256);
    url.append(serverUrl);
    if (!serverUrl.endsWith("/")) {
      url.append('/');
    }
    // Exactly one slash joins the parts: base x with resource r gives x/r, and base x/ with /r
    // also gives x/r.
    url.append(resourceUrl.startsWith("/") ? resourceUrl.substring(1) : resourceUrl);

    return url.toString();
  }

  public String getReportUrl() {
    return reportUrl;
  }

  public void setReportUrl(final String reportUrl) {
    this.reportUrl = reportUrl;
  }
}
