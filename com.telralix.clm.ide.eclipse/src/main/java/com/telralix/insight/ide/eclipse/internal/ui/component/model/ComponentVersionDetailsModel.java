/*
 * Holds one row of the version list: a version string with its threat level, breaking-changes
 * value, popularity, remediation types and in-use flag. The loader fills the constructor fields
 * first, then sets the in-use flag and remediation types afterwards through the two setters.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

import java.util.List;

public class ComponentVersionDetailsModel
{
  private String version;
  private ThreatLevelModel threatLevel;
  private BreakingChangesModel breakingChanges;
  /**
   * Holds -1 when no popularity was supplied, which keeps a missing value apart from a real 0.
   */
  private int popularity;
  /**
   * Null unless setRemediationTypes is called. The loader calls it only for versions that have
   * remediation options.
   */
  private List<RemediationTypeModel> remediationTypes;
  private boolean inUse = false;

  public ComponentVersionDetailsModel() {
  }

  public ComponentVersionDetailsModel(final String version,
                                      final ThreatLevelModel threatLevel,
                                      final BreakingChangesModel breakingChanges,
                                      final Integer popularity) {
    this.version = version;
    this.threatLevel = threatLevel;
    this.breakingChanges = breakingChanges;
    // A null popularity becomes -1. For example, null gives -1 and 37 gives 37.
    this.popularity = popularity != null ? popularity.intValue() : -1;
  }

  public String getVersion() {
    return version;
  }

  public ThreatLevelModel getThreatLevel() {
    return threatLevel;
  }

  public BreakingChangesModel getBreakingChanges() {
    return breakingChanges;
  }

  public int getPopularity() {
    return popularity;
  }

  public List<RemediationTypeModel> getRemediationTypes() {
    return remediationTypes;
  }

  public void setRemediationTypes(final List<RemediationTypeModel> remediationType) {
    this.remediationTypes = remediationType;
  }

  public boolean isInUse() {
    return inUse;
  }

  public void setInUse(final boolean inUse) {
    this.inUse = inUse;
  }

  @Override
  public String toString() {
    return "ComponentVersionDetails{" +
        "version='" + version + '\'' +
        ", threatLevel=" + threatLevel +
        ", breakingChanges=" + breakingChanges +
        ", popularity=" + popularity +
        ", inUse=" + inUse +
        ", remediationTypes=" + remediationTypes +
        '}';
  }

}
