package com.telralix.insight.brain.client;

import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.client.utils.UrlUtils;

/**
 * Links to the server's pages of one scan of an application: its report, and the priorities view
 * of that report, generic or for one integration.
 */
public class ReportClient
{
  private final String serverUrl;

  private final String applicationId;

  private final String scanId;

  public ReportClient(final HttpClientUtils.Configuration config, final String applicationId, final String scanId) {
    this.serverUrl = config.getServerUrl();
    this.applicationId = applicationId;
    this.scanId = scanId;
  }

  public String linkToReport() {
    return UrlUtils.appendUrlPaths(serverUrl, "ui/links/application", PolicyClient.encode(applicationId), "report",
        PolicyClient.encode(scanId));
  }

  public String linkToPrioritiesReport() {
    return UrlUtils.appendUrlPaths(linkToReport(), "priorities");
  }

  /**
   * The priorities view opened from an integration, e.g. "bamboo".
   */
  public String linkToIntegrationPrioritiesReport(final String integration) {
    return linkToPrioritiesReport() + UrlUtils.appendQueryParams("integration", integration);
  }
}
