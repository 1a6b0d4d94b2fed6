package com.telralix.clm.ci.bamboo.configuration.internal;

import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.dto.model.organization.OrganizationSummary;
import com.telralix.insight.client.utils.HttpClientUtils;

import java.io.IOException;

/**
 * {@link com.telralix.clm.ci.bamboo.configuration.internal.ConfigurationClient} provides utility methods for pulling Application and Organization information from IQ.
 */
public class ConfigurationClient
    extends com.telralix.insight.brain.client.ConfigurationClient
{
  public ConfigurationClient(final HttpClientUtils.Configuration config) {
    super(config);
  }
  
  /**
   * Returns an ApplicationSummary for the given Application from IQ.
   * @return an ApplicationSummary.
   * @throws IOException
   */
  public ApplicationSummary getApplication(final String clmAppId) throws IOException {
    // Fetches the full application list on every call and matches the public ID
    // case-insensitively. The first match wins, and null is returned when nothing matches,
    // including when clmAppId is null.
    return getApplicationsForApplicationEvaluation().getApplicationSummaries().stream()
        .filter(application -> application.getPublicId().equalsIgnoreCase(clmAppId))
        .findFirst()
        .orElse(null);
  }
  
  /**
   * Returns an OrganizationSummary for the given Organization from IQ.
   * @return a OrganizationSummary.
   * @throws IOException
   */
  public OrganizationSummary getOrganization(final String clmOrgId) throws IOException {
    // Unlike getApplication, this matches on the organization's ID rather than a public ID. The
    // match is still case-insensitive and returns null when absent.
    return getOrganizationsForApplicationEvaluation().getOrganizationSummaries().stream()
        .filter(organization -> organization.getId().equalsIgnoreCase(clmOrgId))
        .findFirst()
        .orElse(null);
  }
}
