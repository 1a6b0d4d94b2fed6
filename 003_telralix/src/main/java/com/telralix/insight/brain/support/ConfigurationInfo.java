/*
 * Builds one JSON text from the settings of the injected Configuration. getConfigurationInfo reads
 * each setting again on every call into a key-sorted map. It writes null values for nested
 * settings that are missing, masks the webhook passphrase with a fixed placeholder and turns list
 * settings into strings. The finished map is then formatted by JsonUtils.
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
  ConfigurationInfo(final Configuration configuration){
    this.configuration = configuration;
  }

  String getConfigurationInfo(){
    // A TreeMap orders keys by String natural order, so the JSON lists keys alphabetically
    // whatever the insertion order below. Uppercase sorts before lowercase, so
    // ADVANCED_REPORTING_INSIGHTS_ENABLED comes first. TreeMap accepts null values, which several
    // entries below rely on.
    final SortedMap<String, Object> entries = new TreeMap<>();
    entries.put("hdsUrl", this.configuration.getHdsUrl());
    entries.put("purgeScanFiles", this.configuration.getPurgeScanFiles());
    entries.put("csrfProtection", this.configuration.isAntiCsrfEnabled());
    entries.put("cdnUrl", this.configuration.getCdnUrl());
    entries.put("support.readLimitBytes", this.configuration.getSupportReadLimitBytes());
    entries.put("support.clusterLogFileRegex", this.configuration.getSupportClusterLogFileRegex());
    entries.put("eventBus.maxThreadPoolSize", this.configuration.getEventBusMaxThreadPoolSize());
    entries.put("userAgentSuffix", this.configuration.getUserAgentSuffix());
    entries.put("cspEnabled", this.configuration.isCspEnabled());
    entries.put("blockSemicolonInPath", this.configuration.isBlockSemicolon());
    entries.put("blockBackslashInPath", this.configuration.isBlockBackslash());
    entries.put("blockNonAsciiInPath", this.configuration.isBlockNonAscii());
    entries.put("releaseGraphCacheSize", this.configuration.getReleaseGraphCacheSize());
    entries.put("licenseLegalHdsRequestLimit", this.configuration.getLicenseLegalHdsRequestLimit());
    entries.put("maxApplicationsToQueryOnDashboard", this.configuration.getMaxApplicationsToQueryOnDashboard());
    entries.put("maxAdvancedSearchClauseCount", this.configuration.getMaxAdvancedSearchClauseCount());
    entries.put("advancedSearchCSVExportDelimiter", this.configuration.getAdvancedSearchCSVExportDelimiter());
    entries.put("connectTimeoutInSeconds", this.configuration.getConnectTimeoutInSeconds());
    entries.put("socketTimeoutInSeconds", this.configuration.getSocketTimeoutInSeconds());
    entries.put("reportTimeoutInSeconds", this.configuration.getReportTimeoutInSeconds());

    entries.put("needsAcknowledgementOfInitialDashboardFilter", this.configuration.isNeedsAcknowledgementOfInitialDashboardFilter());
    entries.put("enableDefaultPasswordWarning", this.configuration.isEnableDefaultPasswordWarning());
    entries.put("policyMonitoringHour", this.configuration.getPolicyMonitoringHour());
    entries.put("dbBackupDir", this.configuration.getDbBackupDir());
    // The passphrase is never read from configuration, and the key is always present with a fixed
    // mask, so the output shows the setting without its value.
    entries.put("webhookSecretPassphrase", "****");

    entries.put("externalHyperlinksAllowed", this.configuration.isExternalHyperlinksAllowed());
    // When getMatcherConfiguration returns null, the key is still written with a null value rather
    // than left out.
    entries.put("matcherConfiguration.disableConanNamespaceMatching", this.configuration.getMatcherConfiguration() == null ? null : this.configuration.getMatcherConfiguration().get("disableConanNamespaceMatching"));

    // Both base URL keys share the same null guard, so a missing base URL configuration gives two
    // null entries instead of an exception.
    entries.put("baseUrl", this.configuration.getBaseUrlConfiguration() == null ? null : this.configuration.getBaseUrlConfiguration().getBaseUrl());
    entries.put("forceBaseUrl", this.configuration.getBaseUrlConfiguration() == null ? null : this.configuration.getBaseUrlConfiguration().isForceBaseUrl());

    entries.put("accessAllowlist", this.configuration.getAccessAllowlist());
    entries.put("alpObservedLicenseDetectionEnabled", this.configuration.isALPObservedLicenseDetectionEnabled());

    entries.put("waivedComponentUpgradeInspectionHour", this.configuration.getWaivedComponentUpgradeInspectionHour());
    entries.put("quarantinedComponentReportExpirationTimeInHours", this.configuration.getQuarantinedComponentReportExpirationTimeInHours());
    entries.put("successMetricsStageId", this.configuration.getSuccessMetricsStageId());

    // The list is joined with a bare comma and no spaces: ["a", "b"] becomes "a,b" and an empty
    // list becomes an empty string, while a null list stays null.
    final List<String> frameAncestorsAllowList = this.configuration.getFrameAncestorsAllowList();
    if (frameAncestorsAllowList != null){
      entries.put("frameAncestorsAllowlist", String.join(",", frameAncestorsAllowList));
    }
    else {
      entries.put("frameAncestorsAllowlist", null);
    }

    entries.put("automaticQuarantineReleaseTimeIntervalInMinutes", this.configuration.getAutomaticQuarantineReleaseTimeIntervalInMinutes());
    entries.put("waivedComponentUpgradeMonitoringEnabled", this.configuration.getWaivedComponentUpgradeMonitoringEnabled());
    entries.put("ADVANCED_REPORTING_INSIGHTS_ENABLED", this.configuration.getAdvanceReportingInsightsEnabled());
    // Unlike frameAncestorsAllowlist, this list is turned into a string by ConfigurationUtils
    // rather than by String.join.
    entries.put("apiAccessAllowList", ConfigurationUtils.listToStringDuplicatesRemoved(this.configuration.getApiAccessAllowList()));

    return JsonUtils.format(entries);
  }
}
