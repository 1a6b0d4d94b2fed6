package com.telralix.clm.sonarqube.clients;

import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.sonarqube.ClmSettings;
import com.telralix.insight.brain.client.ConfigurationClient;

import java.io.IOException;
import java.util.List;

import org.sonar.api.ServerExtension;

public class ClmConfigurationClient
    implements ServerExtension
{

  private final ClmSettings settings;

  public ClmConfigurationClient(final ClmSettings settings) {
    this.settings = settings;
  }

  /**
   * A new client is built per call, so each request uses the current settings.
   */
  public ConfigurationClient getConfigurationClient() {
    return new ConfigurationClient(settings.getConfiguration());
  }

  /**
   * Get a list of all applications associated with the configured user.
   *
   * @return a list of all applications associated with the configured user.
   * @throws IOException if any
   */
  public List<ApplicationSummary> getApplicationSummaries() throws IOException {
      return getConfigurationClient().getApplicationsForEvaluationSummary().getApplicationSummaries();
  }

  /**
   * Validate the configured application id and return the application summary associated to the id.
   *
   * @param appId application id
   * @return the requested application summary
   * @throws IOException if any
   * @throws IllegalArgumentException if invalid application id is given
   */
  public ApplicationSummary validateApplicationId(final String appId) throws IOException {
      // Every lookup fetches the full application list from the server and scans it in order.
      for (final ApplicationSummary application : getApplicationSummaries()) {
          // Matching is exact and case-sensitive; a null appId never matches and ends in
          // IllegalArgumentException.
          if (application.getId().equals(appId)) {
              return application;
          }
      }
      throw new IllegalArgumentException("invalid application id");
  }
}
