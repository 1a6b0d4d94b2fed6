/*
 * Collects a fixed set of server settings from the injected Configuration into a key-sorted map
 * and renders it as one JSON string. The constructor stores the Configuration, and each call to
 * getConfigurationInfo invokes its getters again, so the output reflects whatever they return at
 * call time. Nested settings are flattened into dotted keys, lists are turned into single strings,
 * and absent nested objects produce null entries instead of exceptions.
 */
package com.telralix.insight.brain.support;

import com.telralix.insight.brain.api.v2.service.ConfigurationUtils;
import com.telralix.insight.brain.service.Configuration;
import com.telralix.insight.json.store.JsonUtils;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.inject.Inject;

public class ConfigurationInfo {

    private final Configuration configuration;

    @Inject
    ConfigurationInfo(final Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * @return the configuration entries as JSON, sorted by key
     */
    String getConfigurationInfo() {
        // A TreeMap keeps keys in natural String order, so the JSON lists them alphabetically with
        // uppercase first: ADVANCED_REPORTING_INSIGHTS_ENABLED comes before accessAllowlist. It
        // accepts null values, which several entries below rely on; only a null key would throw.
        final SortedMap<String, Object> entries = new TreeMap<>();
        entries.put("hdsUrl", configuration.getHdsUrl());
        entries.put("purgeScanFiles", configuration.getPurgeScanFiles());
        entries.put("csrfProtection", configuration.isAntiCsrfEnabled());
        entries.put("cdnUrl", configuration.getCdnUrl());
        entries.put("support.readLimitBytes", configuration.getSupportReadLimitBytes());
        entries.put("support.clusterLogFileRegex", configuration.getSupportClusterLogFileRegex());
        entries.put("eventBus.maxThreadPoolSize", configuration.getEventBusMaxThreadPoolSize());
        entries.put("userAgentSuffix", configuration.getUserAgentSuffix());
        entries.put("cspEnabled", configuration.isCspEnabled());
        entries.put("blockSemicolonInPath", configuration.isBlockSemicolon());
        entries.put("blockBackslashInPath", configuration.isBlockBackslash());
        entries.put("blockNonAsciiInPath", configuration.isBlockNonAscii());
        entries.put("releaseGraphCacheSize", configuration.getReleaseGraphCacheSize());
        entries.put("licenseLegalHdsRequestLimit", configuration.getLicenseLegalHdsRequestLimit());
        entries.put("maxApplicationsToQueryOnDashboard", configuration.getMaxApplicationsToQueryOnDashboard());
        entries.put("maxAdvancedSearchClauseCount", configuration.getMaxAdvancedSearchClauseCount());
        entries.put("advancedSearchCSVExportDelimiter", configuration.getAdvancedSearchCSVExportDelimiter());
        entries.put("connectTimeoutInSeconds", configuration.getConnectTimeoutInSeconds());
        entries.put("socketTimeoutInSeconds", configuration.getSocketTimeoutInSeconds());
        entries.put("reportTimeoutInSeconds", configuration.getReportTimeoutInSeconds());
        entries.put("needsAcknowledgementOfInitialDashboardFilter", configuration.isNeedsAcknowledgementOfInitialDashboardFilter());
        entries.put("enableDefaultPasswordWarning", configuration.isEnableDefaultPasswordWarning());
        entries.put("policyMonitoringHour", configuration.getPolicyMonitoringHour());
        entries.put("historicalPolicyViolationTelemetryHour", configuration.getHistoricalPolicyViolationTelemetryHour());
        entries.put("dbBackupDir", configuration.getDbBackupDir());
        // The passphrase is never read from configuration; a fixed mask is written instead, so the
        // real value cannot reach the output.
        entries.put("webhookSecretPassphrase", "****");
        entries.put("externalHyperlinksAllowed", configuration.isExternalHyperlinksAllowed());
        // getMatcherConfiguration is checked for null before each lookup; when it is absent, both
        // matcher keys are still written with null values, so the key set stays constant.
        entries.put("matcherConfiguration.disableConanNamespaceMatching", configuration.getMatcherConfiguration() != null ? configuration.getMatcherConfiguration().get("disableConanNamespaceMatching") : null);
        entries.put("matcherConfiguration.enableCpeDataMatching", configuration.getMatcherConfiguration() != null ? configuration.getMatcherConfiguration().get("enableCpeDataMatching") : null);
        // Same guard for the base URL settings: a missing base URL configuration yields null for
        // both baseUrl and forceBaseUrl rather than an exception.
        entries.put("baseUrl", configuration.getBaseUrlConfiguration() != null ? configuration.getBaseUrlConfiguration().getBaseUrl() : null);
        entries.put("forceBaseUrl", configuration.getBaseUrlConfiguration() != null ? configuration.getBaseUrlConfiguration().isForceBaseUrl() : null);
        entries.put("accessAllowlist", configuration.getAccessAllowlist());
        entries.put("alpObservedLicenseDetectionEnabled",
            configuration.isALPObservedLicenseDetectionEnabled());
        entries.put("waivedComponentUpgradeInspectionHour",
            configuration.getWaivedComponentUpgradeInspectionHour());
        entries.put("quarantinedComponentReportExpirationTimeInHours",
            configuration.getQuarantinedComponentReportExpirationTimeInHours());
        entries.put("successMetricsStageId", configuration.getSuccessMetricsStageId());
        // A non-null list is joined with commas and no spaces, so [a, b] becomes "a,b" and an
        // empty list becomes an empty string; null is kept as a null value so the key still
        // appears.
        final List<String> frameAncestorsAllowList = configuration.getFrameAncestorsAllowList();
        if(frameAncestorsAllowList != null) {
          entries.put("frameAncestorsAllowlist", String.join(",", frameAncestorsAllowList));
        } else {
          entries.put("frameAncestorsAllowlist", null);
        }
        entries.put("automaticQuarantineReleaseTimeIntervalInMinutes", configuration.getAutomaticQuarantineReleaseTimeIntervalInMinutes());
        entries.put("waivedComponentUpgradeMonitoringEnabled", configuration.getWaivedComponentUpgradeMonitoringEnabled());
        entries.put("ADVANCED_REPORTING_INSIGHTS_ENABLED",
            configuration.getAdvanceReportingInsightsEnabled());
        // Unlike frameAncestorsAllowlist, this list is converted by the shared ConfigurationUtils
        // helper, so its string form follows that helper rather than a local join.
        entries.put("apiAccessAllowList",
            ConfigurationUtils.listToStringDuplicatesRemoved(configuration.getApiAccessAllowList()));
        entries.put("malwareDefenseApiMaxComponents", configuration.getMalwareDefenseApiMaxComponents());
        entries.put("componentChangeDetectionMaxComponents", configuration.getComponentChangeDetectionMaxComponents());
        entries.put("componentChangeDetectionBatchSize", configuration.getComponentChangeDetectionBatchSize());
        entries.put("componentChangeDetectionTaskPeriod", configuration.getComponentChangeDetectionTaskPeriod());
        entries.put("componentChangeDetectionMaxEvents", configuration.getComponentChangeDetectionMaxEvents());
        entries.put("zScalerUpdateTaskPeriod", configuration.getZScalerUpdateTaskPeriod());

        // Key order comes entirely from the TreeMap, so a new entry can be added anywhere above
        // without affecting where it appears in the JSON.
        return JsonUtils.format(entries);
    }
}
