package com.telralix.clm.sonarqube.clients;

import com.telralix.clm.dto.model.policy.PolicyEvaluationSummary;
import com.telralix.clm.dto.model.policy.Stage;
import com.telralix.clm.sonarqube.ClmSettings;
import com.telralix.insight.brain.client.PolicyClient;

import java.io.IOException;

import org.sonar.api.ServerExtension;

public class ClmPolicyClient
    implements ServerExtension
{

  private final ClmSettings settings;

  public ClmPolicyClient(final ClmSettings settings) {
    this.settings = settings;
  }

  public PolicyClient getPolicyClient(final String appId) {
    return new PolicyClient(settings.getConfiguration(), appId);
  }

  /**
   * Get the policy evaluation summary
   *
   * @param appId Application ID
   * @param stageTypeId Name of the stage type associated to the policy evaluation
   * @return the latest policy evaluation result for specified stage of the Nexus IQ application referenced by appId
   * @throws IOException if any
   * @throws IllegalArgumentException when invalid stage name is specified
   */
  public PolicyEvaluationSummary getPolicyEvaluationSummary(final String appId, final String stageTypeId) throws IOException {
    // The stage id is checked before any server call, so an unknown stage fails without network
    // access.
    if (Stage.isValidStageTypeId(stageTypeId)) {
      // If the relative report url is available, make it absolute
      return resolveRelativeUrls(getPolicyClient(appId).getPolicyEvaluationSummary(new Stage(stageTypeId)));
    }
    else {
      throw new IllegalArgumentException("invalid stage type");
    }
  }

  /**
   *
   * If a relative URL is used for the IQ evaluation summary reportUrl field, then use the same
   * IQ server URL given to this client as the base to make the report URL absolute.
   *
   * @param summary Summary to be modified
   * @return modified summary with absolute URL for the report
   */
  PolicyEvaluationSummary resolveRelativeUrls(final PolicyEvaluationSummary summary) {
    // A null summary is returned unchanged; a null or empty server URI leaves reportUrl untouched.
    if (summary != null) {
      String baseUrl = settings.getProperty(ClmSettings.CLM_SERVER_URI);
      if (baseUrl != null && !baseUrl.isEmpty()) {
        if (!baseUrl.endsWith("/")) {
          baseUrl += "/";
        }
        // Any non-empty relative report URL is prefixed with the base; a null, empty or absolute one stays as is.
        if (summary.getReportUrl() != null && !summary.getReportUrl().isEmpty()
            && !summary.getReportUrl().matches("(?s)^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
          summary.setReportUrl(baseUrl + summary.getReportUrl());
        }
      }
    }
    return summary;
  }
}
