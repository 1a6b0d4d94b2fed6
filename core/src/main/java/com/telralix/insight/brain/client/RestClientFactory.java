package com.telralix.insight.brain.client;

import com.telralix.clm.dto.model.policy.PolicyEvaluationPollingResult;
import com.telralix.insight.client.utils.HttpClientUtils;
import com.telralix.insight.scan.model.ClientScanResult;
import com.telralix.insight.scan.model.ClientScanType;

import java.io.IOException;

/**
 * Makes the client a CI integration evaluates through.
 */
public class RestClientFactory
{
  public RestClient newRestCIClient(final HttpClientUtils.Configuration configuration) {
    return new RestClient(configuration);
  }

  /**
   * Evaluates scans of any application and records where an application's source lives.
   */
  public static class RestClient
  {
    private final HttpClientUtils.Configuration configuration;

    RestClient(final HttpClientUtils.Configuration configuration) {
      this.configuration = configuration;
    }

    /**
     * Uploads the scan and waits for its evaluation at the stage; a failed evaluation is an
     * IOException.
     */
    public PolicyEvaluationPollingResult evaluatePolicy(final String applicationId, final String stageId,
                                                        final ClientScanResult scanResult,
                                                        final ClientScanType scanType) throws IOException
    {
      return new PolicyClient(configuration, applicationId).evaluate(scanResult, stageId, scanType);
    }

    public int addOrUpdateSourceControlRecord(final String applicationId, final String repositoryUrl)
        throws IOException
    {
      return new SourceControlClient(configuration).addOrUpdateSourceControlRecord(applicationId, repositoryUrl, null);
    }
  }
}
