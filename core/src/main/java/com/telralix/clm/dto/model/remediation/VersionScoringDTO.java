/*
 * Carries version-scoring figures for one component: its current maximum severity, upgrade urgency
 * and version score. It also holds a String-keyed map of ToVersionData entries, which give the
 * same kinds of figures for each candidate target along with a confidence level and a
 * breaking-change count. The outer class and the nested type are plain mutable beans. Nothing here
 * computes or checks the values, so any ranges come from whoever fills them.
 */
package com.telralix.clm.dto.model.remediation;

import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.Map;

public class VersionScoringDTO {

  private ComponentIdentifier componentIdentifier;
  /**
   * Severity is a double while urgency and score are ints; the no-arg constructor leaves all three
   * at zero.
   */
  private double maxSeverity;
  private int upgradeUrgency;
  private int versionScore;
  /**
   * The constructor and the setter both store the map by reference, so a caller that later edits
   * its map also changes what this object returns. It stays null unless set.
   */
  private Map<String, ToVersionData> toVersionsNonBreaking;

  // Default constructor
  public VersionScoringDTO() {
  }

  // Parameterized constructor
  public VersionScoringDTO(ComponentIdentifier componentIdentifier, double maxSeverity, int upgradeUrgency, int versionScore,
      Map<String, ToVersionData> toVersionsNonBreaking) {
    this.componentIdentifier = componentIdentifier;
    this.maxSeverity = maxSeverity;
    this.upgradeUrgency = upgradeUrgency;
    this.versionScore = versionScore;
    this.toVersionsNonBreaking = toVersionsNonBreaking;
  }

  // Getter and Setter methods...

  public ComponentIdentifier getComponentIdentifier() {
    return componentIdentifier;
  }

  public void setComponentIdentifier(ComponentIdentifier componentIdentifier) {
    this.componentIdentifier = componentIdentifier;
  }

  public double getMaxSeverity() {
    return maxSeverity;
  }

  public void setMaxSeverity(double maxSeverity) {
    this.maxSeverity = maxSeverity;
  }

  public int getUpgradeUrgency() {
    return upgradeUrgency;
  }

  public void setUpgradeUrgency(int upgradeUrgency) {
    this.upgradeUrgency = upgradeUrgency;
  }

  public int getVersionScore() {
    return versionScore;
  }

  public void setVersionScore(int versionScore) {
    this.versionScore = versionScore;
  }

  public Map<String, ToVersionData> getToVersionsNonBreaking() {
    return toVersionsNonBreaking;
  }

  public void setToVersionsNonBreaking(Map<String, ToVersionData> toVersionsNonBreaking) {
    this.toVersionsNonBreaking = toVersionsNonBreaking;
  }

  /**
   * Describes one target in toVersionsNonBreaking, with fields that mirror the outer ones, so
   * toMaxSeverity sits against maxSeverity and toUpgradeUrgency against upgradeUrgency for the
   * same component.
   */
  public static class ToVersionData {
    private double toMaxSeverity;
    private double confidenceLevel;
    private int toUpgradeUrgency;
    /**
     * This is a plain int with no check, so after the no-arg constructor a zero count and an unset
     * value look the same.
     */
    private int breakingChangeCount;
    private int toComponentVersionScore;

    // Default constructor
    public ToVersionData() {
    }

    // Parameterized constructor
    public ToVersionData(double toMaxSeverity, double confidenceLevel, int toUpgradeUrgency, int breakingChangeCount,
        int toComponentVersionScore) {
      this.toMaxSeverity = toMaxSeverity;
      this.confidenceLevel = confidenceLevel;
      this.toUpgradeUrgency = toUpgradeUrgency;
      this.breakingChangeCount = breakingChangeCount;
      this.toComponentVersionScore = toComponentVersionScore;
    }

    // Getter and Setter methods...

    public double getToMaxSeverity() {
      return toMaxSeverity;
    }

    public void setToMaxSeverity(double toMaxSeverity) {
      this.toMaxSeverity = toMaxSeverity;
    }

    public double getConfidenceLevel() {
      return confidenceLevel;
    }

    public void setConfidenceLevel(double confidenceLevel) {
      this.confidenceLevel = confidenceLevel;
    }

    public int getToUpgradeUrgency() {
      return toUpgradeUrgency;
    }

    public void setToUpgradeUrgency(int toUpgradeUrgency) {
      this.toUpgradeUrgency = toUpgradeUrgency;
    }

    public int getBreakingChangeCount() {
      return breakingChangeCount;
    }

    public void setBreakingChangeCount(int breakingChangeCount) {
      this.breakingChangeCount = breakingChangeCount;
    }

    public int getToComponentVersionScore() {
      return toComponentVersionScore;
    }

    public void setToComponentVersionScore(int toComponentVersionScore) {
      this.toComponentVersionScore = toComponentVersionScore;
    }
  }

}
