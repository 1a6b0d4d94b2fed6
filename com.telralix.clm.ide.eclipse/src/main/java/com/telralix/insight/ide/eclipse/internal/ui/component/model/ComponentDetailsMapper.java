/*
 * Static helpers that turn component detail and vulnerability DTO fields into display strings and
 * counts for the component details model. Missing or empty collections become the dash
 * EMPTY_INDICATOR, and missing numbers become NA or Unscored. Collections are joined with commas
 * and no spaces.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

import com.telralix.clm.dto.model.License;
import com.telralix.clm.dto.model.SecurityVulnerability;
import com.telralix.clm.dto.model.component.ComponentCategory;
import com.telralix.clm.dto.model.component.ComponentDetails;
import com.telralix.clm.dto.model.ide.LicenseStatus;
import com.telralix.clm.dto.model.policy.PolicyAlert;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.codehaus.plexus.util.StringUtils;

public class ComponentDetailsMapper
{
  public static final String UNKNOWN = "unknown";

  public static final String UNSCORED = "Unscored";

  public static final String NA = "NA";

  public static final String EMPTY_INDICATOR = "-";

  public static final String MANUAL_IDENTIFICATION_SOURCE = "Manual";

  /**
   * This and the next three getters call a method on the component identifier without a null
   * check; ComponentDetailsLoader checks that identifier before building the model.
   */
  public static String getType(final ComponentDetails componentDetails) {
    return componentDetails.getComponentIdentifier().getFormat();
  }

  public static String getArtifact(final ComponentDetails componentDetails) {
    return componentDetails.getComponentIdentifier().get("artifactId");
  }

  public static String getGroup(final ComponentDetails componentDetails) {
    return componentDetails.getComponentIdentifier().get("groupId");
  }

  public static String getVersion(final ComponentDetails componentDetails) {
    return componentDetails.getComponentIdentifier().get("version");
  }

  /**
   * Exact, case-sensitive match against Manual; a null source counts as not manual.
   */
  public static boolean isManual(final ComponentDetails componentDetails) {
    if (componentDetails.getIdentificationSource() != null
        && componentDetails.getIdentificationSource().equals(ComponentDetailsMapper.MANUAL_IDENTIFICATION_SOURCE)) {
      return true;
    }
    return false;
  }

  public static String getLicenseThreatGroupNames(final ComponentDetails componentDetails) {
    List<String> licenseThreatGroupNames = componentDetails.getLicenseThreatGroupNames();
    if (licenseThreatGroupNames == null || licenseThreatGroupNames.isEmpty()) {
      return EMPTY_INDICATOR;
    }
    return componentDetails.getLicenseThreatGroupNames().stream().collect(Collectors.joining(","));
  }

  public static String getOverriddenLicenses(final ComponentDetails componentDetails) {
    return getLicenses(componentDetails.getOverriddenLicenses());
  }

  public static String getDeclaredLicenses(final ComponentDetails componentDetails) {
    return getLicenses(componentDetails.getDeclaredLicenses());
  }

  public static String getObservedLicenses(final ComponentDetails componentDetails) {
    return getLicenses(componentDetails.getObservedLicenses());
  }

  /**
   * The result is the joined licenses, a space, then the status constant's name in lower case.
   * With no licenses, the text starts with the dash.
   */
  public static String getEffectiveLicenses(final ComponentDetails componentDetails) {
    LicenseStatus status = componentDetails.getEffectiveLicenseStatus();
    String licenses = getLicenses(componentDetails.getEffectiveLicenses());
    if (status != null) {
      return String.format("%s %s", licenses, status.name().toLowerCase());
    }
    return licenses;
  }

  /**
   * -1 marks the absence of any policy alert and is shown as NA; a real level, including 0, is
   * shown as its number.
   */
  public static String getHighestPolicyThreat(final ComponentDetails componentDetails) {
    Integer highestPolicyThreat = getHighestPolicyThreatNumber(componentDetails);
    return highestPolicyThreat != -1 ? highestPolicyThreat.toString() : NA;
  }

  public static Integer getHighestPolicyThreatNumber(final ComponentDetails componentDetails) {
    List<PolicyAlert> policyAlerts = componentDetails.getPolicyAlerts();
    if (policyAlerts == null) {
      return -1;
    }
    // A non-null but empty list leaves max() empty, and orElse then gives the same -1 as a null
    // list.
    return policyAlerts.stream().mapToInt(p -> p.getTrigger().getThreatLevel()).max().orElse(-1);
  }

  public static int getPolicyCount(final ComponentDetails componentDetails) {
    List<PolicyAlert> policyAlerts = componentDetails.getPolicyAlerts();
    return policyAlerts != null ? policyAlerts.size() : 0;
  }

  /**
   * Reads only the first vulnerability, so the value is the highest score only if the list arrives
   * sorted by severity descending. With no vulnerabilities it returns NA, and an unscored first
   * entry gives Unscored.
   */
  public static String getHighestCvssScore(final ComponentDetails componentDetails) {
    List<SecurityVulnerability> securityVulnerabilities = componentDetails.getSecurityVulnerabilities();
    if (securityVulnerabilities == null || securityVulnerabilities.size() == 0) {
      return NA;
    }
    return getIssueSeverity(securityVulnerabilities.get(0));
  }

  public static int getSecurityIssuesCount(final ComponentDetails componentDetails) {
    List<SecurityVulnerability> securityVulnerabilities = componentDetails.getSecurityVulnerabilities();
    return securityVulnerabilities != null ? securityVulnerabilities.size() : 0;
  }

  /**
   * A missing catalog date shows the dash; otherwise the date is formatted by TimeAgo.toTimeAgo.
   */
  public static String getCataloged(final ComponentDetails componentDetails) {
    Long catalogDate = componentDetails.getCatalogDate();
    if (catalogDate == null) {
      return EMPTY_INDICATOR;
    }
    return TimeAgo.toTimeAgo(catalogDate);
  }

  public static String getCategory(final ComponentDetails componentDetails) {
    List<ComponentCategory> categories = componentDetails.getComponentCategories();
    if (categories == null || categories.isEmpty()) {
      return EMPTY_INDICATOR;
    }
    return categories.stream().map(category -> category.getPath()).collect(Collectors.joining(","));
  }

  /**
   * Case-sensitive comparison made on the constant, so a null match state gives false instead of
   * throwing.
   */
  public static boolean isUnknown(final ComponentDetails componentDetails) {
    return UNKNOWN.equals(componentDetails.getMatchState());
  }

  /**
   * Uses the number's own toString, so a severity of 7.5 shows as 7.5 and a missing one as
   * Unscored.
   */
  public static String getIssueSeverity(final SecurityVulnerability vulnerability) {
    return vulnerability.getSeverity() == null ? UNSCORED : vulnerability.getSeverity().toString();
  }

  /**
   * Both reference id and source must be non-empty, or the dash is returned. The result is
   * upper-cased: with source cve, refId cve-2021-1 gives CVE-2021-1 unchanged, and refId 2021-1
   * gives CVE-2021-1 through the added prefix.
   */
  public static String getVulnerabilityName(SecurityVulnerability vulnerability) {
    if (vulnerability == null || StringUtils.isEmpty(vulnerability.getRefId()) || StringUtils.isEmpty(vulnerability.getSource())) {
      return EMPTY_INDICATOR;
    }

    // prefix the source unless the reference id already starts with it
    String refId = vulnerability.getRefId().toUpperCase();
    if (refId.indexOf(vulnerability.getSource().toUpperCase()) == 0) {
      return refId;
    }
    return String.format("%s-%s", vulnerability.getSource().toUpperCase(), refId);
  }

  /**
   * Joins license names with commas in the set's iteration order, so the order depends on the set
   * implementation; null or empty sets give the dash.
   */
  private static String getLicenses(final Set<License> licenses) {
    if (licenses == null || licenses.isEmpty()) {
      return EMPTY_INDICATOR;
    }
    return licenses.stream().map(license -> license.getLicenseName()).collect(Collectors.joining(","));
  }
}
