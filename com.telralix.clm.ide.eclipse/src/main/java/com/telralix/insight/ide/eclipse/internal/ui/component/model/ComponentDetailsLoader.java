/*
 * Turns one NamedComponentDetails response into the ComponentDetailsModel that the detail views
 * read. Header fields come through ComponentDetailsMapper, and three list loaders add policy
 * violations, one license analysis row and security issues; the policy and security lists are
 * sorted highest threat first. The constructor builds the model once when the details carry a
 * component identifier, and otherwise keeps a placeholder with a null identifier.
 * getComponentDetailsCopy rebuilds from the same source on every call.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

import com.telralix.clm.dto.model.SecurityVulnerability;
import com.telralix.clm.dto.model.component.ComponentDetails;
import com.telralix.clm.dto.model.component.NamedComponentDetails;
import com.telralix.clm.dto.model.policy.ComponentFact;
import com.telralix.clm.dto.model.policy.ConditionFact;
import com.telralix.clm.dto.model.policy.ConstraintFact;
import com.telralix.clm.dto.model.policy.PolicyAlert;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ComponentDetailsLoader
{
  private final NamedComponentDetails namedComponentDetails;

  /**
   * Placeholder that getComponentDetails returns when the constructor's validity check fails.
   */
  private ComponentDetailsModel componentDetailsModel = new ComponentDetailsModel(null);

  public ComponentDetailsLoader(final NamedComponentDetails namedComponentDetails) {
    this.namedComponentDetails = namedComponentDetails;
    if (isComponentDetailsValid(namedComponentDetails)) {
      componentDetailsModel = newComponentDetails();
    }
  }

  /**
   * Valid means non-null and carrying a component identifier, which the mapper calls in
   * loadComponentDetails dereference.
   */
  private boolean isComponentDetailsValid(final ComponentDetails componentDetails) {
    if (componentDetails == null || componentDetails.getComponentIdentifier() == null) {
      return false;
    }
    return true;
  }

  public ComponentDetailsModel getComponentDetails() {
    return componentDetailsModel;
  }

  /**
   * Runs the whole build again, so each call returns a new model with its own lists that the
   * caller can change without touching the one from getComponentDetails.
   */
  public ComponentDetailsModel getComponentDetailsCopy() {
    return newComponentDetails();
  }

  /**
   * The base model must exist first because the three list setters are called on it; the list
   * loaders read only namedComponentDetails, so their order among themselves does not matter.
   */
  private ComponentDetailsModel newComponentDetails() {
    ComponentDetailsModel componentDetailsModel = loadComponentDetails();
    componentDetailsModel.setPolicyViolations(loadPolicyViolations());
    componentDetailsModel.setLicenseAnalysis(loadLicenseAnalysis());
    componentDetailsModel.setSecurityIssues(loadSecurityIssues());
    return componentDetailsModel;
  }

  private ComponentDetailsModel loadComponentDetails() {
    ComponentDetailsModel componentDetailsModel = new ComponentDetailsModel(namedComponentDetails.getComponentIdentifier());
    componentDetailsModel.setType(ComponentDetailsMapper.getType(namedComponentDetails))
        .setArtifact(ComponentDetailsMapper.getArtifact(namedComponentDetails))
        .setGroup(ComponentDetailsMapper.getGroup(namedComponentDetails))
        .setVersion(ComponentDetailsMapper.getVersion(namedComponentDetails))
        .isManual(ComponentDetailsMapper.isManual(namedComponentDetails))
        .setDeclaredLicense(ComponentDetailsMapper.getDeclaredLicenses(namedComponentDetails))
        .setObservedLicense(ComponentDetailsMapper.getObservedLicenses(namedComponentDetails))
        .setEffectiveLicense(ComponentDetailsMapper.getEffectiveLicenses(namedComponentDetails))
        .setHighestPolicyThreat(ComponentDetailsMapper.getHighestPolicyThreat(namedComponentDetails))
        .setPolicyCount(ComponentDetailsMapper.getPolicyCount(namedComponentDetails))
        .setHighestCvssScore(ComponentDetailsMapper.getHighestCvssScore(namedComponentDetails))
        .setSecurityIssuesCount(ComponentDetailsMapper.getSecurityIssuesCount(namedComponentDetails))
        .setIntegrityRating(namedComponentDetails.getIntegrityRating())
        .setHygieneRating(namedComponentDetails.getHygieneRating())
        .setCataloged(ComponentDetailsMapper.getCataloged(namedComponentDetails))
        .setMatchState(namedComponentDetails.getMatchState())
        .setIdentificationSource(namedComponentDetails.getIdentificationSource())
        .setCategory(ComponentDetailsMapper.getCategory(namedComponentDetails))
        .setWebsite(namedComponentDetails.getWebsite())
        .setIdentificationComment(namedComponentDetails.getIdentificationSourceComment())
        .isUnknown(ComponentDetailsMapper.isUnknown(namedComponentDetails));
    return componentDetailsModel;
  }

  /**
   * Flattens alert, component fact, constraint and condition into one row per condition. An alert
   * whose facts hold no conditions adds no rows, and an alert with three conditions adds three
   * rows that share its policy name and threat level.
   */
  public List<PolicyViolationsModel> loadPolicyViolations() {
    List<PolicyViolationsModel> policyViolations = new ArrayList<>();
    for (PolicyAlert alert : namedComponentDetails.getPolicyAlerts()) {
      for (ComponentFact fact : alert.getTrigger().getComponentFacts()) {
        for (ConstraintFact constraint : fact.getConstraintFacts()) {
          for (ConditionFact condition : constraint.getConditionFacts()) {
            int threatLevel = alert.getTrigger().getThreatLevel();
            ThreatLevelModel policyThreatLevel = ThreatLevelModel.getValue(alert.getTrigger().getThreatLevel());
            String policyName = alert.getTrigger().getPolicyName();
            String constraintName = constraint.getConstraintName();
            String summary = condition.getReason();
            policyViolations.add(new PolicyViolationsModel(policyName, constraintName, summary, policyThreatLevel, threatLevel));
          }
        }
      }
    }
    // Sorts by the numeric threat level in descending order; List.sort is stable, so rows with
    // equal levels keep the order they were read in.
    policyViolations.sort(Comparator.comparing(PolicyViolationsModel::getThreatLevel).reversed());
    return policyViolations;
  }

  /**
   * Always returns exactly one row, even when every license field resolves to the empty indicator.
   */
  public List<LicenseAnalysisModel> loadLicenseAnalysis() {
    List<LicenseAnalysisModel> licenAnalysis = new ArrayList<>();
    int threatLevel = namedComponentDetails.getLicenseThreatLevel();
    ThreatLevelModel licenseThreatLevel = ThreatLevelModel.getValue(namedComponentDetails.getLicenseThreatLevel());
    String groupNames = ComponentDetailsMapper.getLicenseThreatGroupNames(namedComponentDetails);
    String overriddenLicenses = ComponentDetailsMapper.getOverriddenLicenses(namedComponentDetails);
    String declaredLicenses = ComponentDetailsMapper.getDeclaredLicenses(namedComponentDetails);
    String observedLicenses = ComponentDetailsMapper.getObservedLicenses(namedComponentDetails);
    licenAnalysis.add(
        new LicenseAnalysisModel(groupNames, overriddenLicenses, declaredLicenses, observedLicenses, licenseThreatLevel, threatLevel));
    return licenAnalysis;
  }

  public List<SecurityIssuesModel> loadSecurityIssues() {
    List<SecurityIssuesModel> securityIssues = new ArrayList<>();
    for (SecurityVulnerability vulnerability : namedComponentDetails.getSecurityVulnerabilities()) {
      // Severity is rounded up to a whole number for the threat level lookup, so 7.1 becomes 8 and
      // 4.0 stays 4; a missing severity passes null instead.
      Integer threatLevel = vulnerability.getSeverity() == null ? null :(int) Math.ceil(vulnerability.getSeverity());
      ThreatLevelModel securityThreatLevel = ThreatLevelModel.getValue(threatLevel);
      String severity = ComponentDetailsMapper.getIssueSeverity(vulnerability);
      String vulnerabilityName = ComponentDetailsMapper.getVulnerabilityName(vulnerability);
      String status = vulnerability.getStatus();
      String summary = vulnerability.getSummary();
      // Each row keeps the unrounded severity alongside the level model derived from the rounded
      // one.
      securityIssues.add(new SecurityIssuesModel(severity, vulnerabilityName, status, summary, securityThreatLevel, vulnerability.getSeverity()));
    }
    // Orders issues by getThreatLevel descending, highest first, with ties left in the order of
    // the response.
    securityIssues.sort(Comparator.comparing(SecurityIssuesModel::getThreatLevel).reversed());
    return securityIssues;
  }
}
