/*
 * Mutable holder of an alert list and ten int counts, each with a plain getter and setter. No
 * checks or relations are enforced: the counts start at zero, hold whatever the setter last
 * received, and nothing here derives one from another or from the alerts.
 */
package com.telralix.clm.dto.model.policy;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a policy evaluation: the alerts raised and the counts of components and violations
 * by threat category. The alert list starts empty; it may be set to null to leave it out.
 */
public class PolicyEvaluationResult
{
  /**
   * A new result reads as an empty list rather than null; only an explicit setAlerts(null) makes
   * the getter return null.
   */
  private List<PolicyAlert> alerts = new ArrayList<>();

  /**
   * Set independently of the three per-category component counts below; nothing here requires it
   * to equal their sum.
   */
  private int affectedComponentCount;

  private int criticalComponentCount;

  private int severeComponentCount;

  private int moderateComponentCount;

  private int criticalPolicyViolationCount;

  private int severePolicyViolationCount;

  private int moderatePolicyViolationCount;

  /**
   * Kept apart from the three per-category violation counts; this class does not add it to them or
   * subtract it.
   */
  private int grandfatheredPolicyViolationCount;

  private int legacyViolationCount;

  /**
   * Nothing here checks that the affected count stays at or below this total.
   */
  private int totalComponentCount;

  /**
   * Returns the stored list itself, so adding to or removing from it changes this result; it is
   * null after setAlerts(null).
   */
  public List<PolicyAlert> getAlerts() {
    return alerts;
  }

  /**
   * Stores the caller's list without copying, so the caller's later changes show through
   * getAlerts().
   */
  public void setAlerts(final List<PolicyAlert> alerts) {
    this.alerts = alerts;
  }

  public int getAffectedComponentCount() {
    return affectedComponentCount;
  }

  public void setAffectedComponentCount(final int affectedComponentCount) {
    this.affectedComponentCount = affectedComponentCount;
  }

  public int getCriticalComponentCount() {
    return criticalComponentCount;
  }

  public void setCriticalComponentCount(final int criticalComponentCount) {
    this.criticalComponentCount = criticalComponentCount;
  }

  public int getSevereComponentCount() {
    return severeComponentCount;
  }

  public void setSevereComponentCount(final int severeComponentCount) {
    this.severeComponentCount = severeComponentCount;
  }

  public int getModerateComponentCount() {
    return moderateComponentCount;
  }

  public void setModerateComponentCount(final int moderateComponentCount) {
    this.moderateComponentCount = moderateComponentCount;
  }

  public int getCriticalPolicyViolationCount() {
    return criticalPolicyViolationCount;
  }

  public void setCriticalPolicyViolationCount(final int criticalPolicyViolationCount) {
    this.criticalPolicyViolationCount = criticalPolicyViolationCount;
  }

  public int getSeverePolicyViolationCount() {
    return severePolicyViolationCount;
  }

  public void setSeverePolicyViolationCount(final int severePolicyViolationCount) {
    this.severePolicyViolationCount = severePolicyViolationCount;
  }

  public int getModeratePolicyViolationCount() {
    return moderatePolicyViolationCount;
  }

  public void setModeratePolicyViolationCount(final int moderatePolicyViolationCount) {
    this.moderatePolicyViolationCount = moderatePolicyViolationCount;
  }

  public int getGrandfatheredPolicyViolationCount() {
    return grandfatheredPolicyViolationCount;
  }

  public void setGrandfatheredPolicyViolationCount(final int grandfatheredPolicyViolationCount) {
    this.grandfatheredPolicyViolationCount = grandfatheredPolicyViolationCount;
  }

  public int getLegacyViolationCount() {
    return legacyViolationCount;
  }

  public void setLegacyViolationCount(final int legacyViolationCount) {
    this.legacyViolationCount = legacyViolationCount;
  }

  public int getTotalComponentCount() {
    return totalComponentCount;
  }

  public void setTotalComponentCount(final int totalComponentCount) {
    this.totalComponentCount = totalComponentCount;
  }
}
