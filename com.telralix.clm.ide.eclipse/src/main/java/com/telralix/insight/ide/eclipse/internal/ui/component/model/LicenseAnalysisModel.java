/*
 * Holds one read-only license-analysis row: group names, overridden, declared and observed
 * licenses as display text, a ThreatLevelModel bucket and the raw int threat level. All fields are
 * set only through the full constructor. There are no setters, so an instance built with the
 * no-argument constructor keeps nulls and a level of 0.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

public class LicenseAnalysisModel
{

  private String groupNames;
  private String overriddenLicenses;
  private String declaredLicenses;
  private String observedLicenses;
  /**
   * The enum bucket and the raw int are both supplied by the caller. Nothing here derives one from
   * the other or checks that they agree.
   */
  private ThreatLevelModel licenseThreatLevel;
  private int threatLevel;

  public LicenseAnalysisModel() {
  }

  public LicenseAnalysisModel(final String groupNames,
                              final String overridenLicenses,
                              final String declaredLicenses,
                              final String observedLicenses,
                              final ThreatLevelModel licenseThreatLevel,
                              final int threatLevel) {
    this.groupNames = groupNames;
    // The overridden-licenses text is stored as given. The getter returns it unchanged.
    this.overriddenLicenses = overridenLicenses;
    this.declaredLicenses = declaredLicenses;
    this.observedLicenses = observedLicenses;
    this.licenseThreatLevel = licenseThreatLevel;
    this.threatLevel = threatLevel;
  }

  public String getGroupNames() {
    return groupNames;
  }

  public String getDeclaredLicenses() {
    return declaredLicenses;
  }

  public String getObservedLicenses() {
    return observedLicenses;
  }

  public ThreatLevelModel getLicenseThreatLevel() {
    return licenseThreatLevel;
  }

  public String getOverriddenLicenses() {
    return overriddenLicenses;
  }

  public int getThreatLevel() {
    return threatLevel;
  }

  @Override
  public String toString() {
    // Calls name() on the license threat level, so it needs an instance built with a non-null
    // level.
    return "LicenseAnalysis{" +
        "groupNames=" + groupNames +
        ", overridenLicenses=" + overriddenLicenses +
        ", declaredLicenses=" + declaredLicenses +
        ", observedLicenses=" + observedLicenses +
        ", licenseThreatLevel=" + licenseThreatLevel.name() +
        ", threatLevel=" + threatLevel +
        '}';
  }

}
