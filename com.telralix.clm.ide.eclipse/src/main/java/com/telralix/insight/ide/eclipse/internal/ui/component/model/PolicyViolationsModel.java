/*
 * Holds one read-only policy-violation row: policy name, constraint, summary, a ThreatLevelModel
 * bucket and the raw int threat level. Values come only from the full constructor, and there are
 * no setters.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

public class PolicyViolationsModel
{
  private String policy;
  private String constraint;
  private String summary;
  /**
   * The enum bucket and the raw number are held side by side as given. Nothing here checks that
   * they match.
   */
  private ThreatLevelModel policyThreatLevel;
  private int threatLevel;

  public PolicyViolationsModel() {
  }

  public PolicyViolationsModel(final String policy,
                               final String constraint,
                               final String summary,
                               final ThreatLevelModel policyThreatLevel,
                               final int threatLevel) {
    this.policy = policy;
    this.constraint = constraint;
    this.summary = summary;
    this.policyThreatLevel = policyThreatLevel;
    this.threatLevel = threatLevel;
  }

  public String getPolicy() {
    return policy;
  }

  public String getConstraint() {
    return constraint;
  }

  public String getSummary() {
    return summary;
  }

  public ThreatLevelModel getPolicyThreatLevel() {
    return policyThreatLevel;
  }

  public int getThreatLevel() {
    return threatLevel;
  }

  @Override
  public String toString() {
    // Calls name() on the policy threat level, so it needs an instance built with a non-null
    // level.
    return "PolicyViolations{" +
        "policy=" + policy +
        ", constraint=" + constraint +
        ", summary=" + summary +
        ", policyThreatLevel=" + policyThreatLevel.name() +
        ", threatLevel=" + threatLevel +
        '}';
  }

}
