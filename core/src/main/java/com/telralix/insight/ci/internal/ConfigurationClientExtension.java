/*
 * Adds lookups of a single item on top of ConfigurationClient. Each lookup fetches the full
 * application or organization list offered for evaluation and filters it in memory.
 */
package com.telralix.insight.ci.internal;

import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.dto.model.organization.OrganizationSummary;
import com.telralix.insight.brain.client.ConfigurationClient;
import com.telralix.insight.client.utils.HttpClientUtils;

import java.io.IOException;

/**
 * Configuration client with lookups of single applications and organizations by id.
 */
public class ConfigurationClientExtension
    extends ConfigurationClient
{
    public ConfigurationClientExtension(final HttpClientUtils.Configuration config) {
        super(config);
    }

    /**
     * Matches the public id without regard to case and returns the first hit, or null if none
     * matches. A null clmAppId matches nothing. Each call requests and scans the whole list.
     */
    public ApplicationSummary getApplication(final String clmAppId) throws IOException {
        return getApplicationsForApplicationEvaluation().getApplicationSummaries().stream()
                .filter(application -> application.getPublicId().equalsIgnoreCase(clmAppId))
                .findFirst()
                .orElse(null);
    }

    /**
     * Works the same way for organizations but compares getId(). An IOException from the list
     * request reaches the caller.
     */
    public OrganizationSummary getOrganization(final String clmOrgId) throws IOException {
        return getOrganizationsForApplicationEvaluation().getOrganizationSummaries().stream()
                .filter(organization -> organization.getId().equalsIgnoreCase(clmOrgId))
                .findFirst()
                .orElse(null);
    }
}
