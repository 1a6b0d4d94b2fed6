/*
 * Fixed list of license threat groups, each pairing a display name with a numeric threat level,
 * plus a lookup from display name to level. Several groups share level 0, so a level alone does
 * not identify a group.
 */
package com.telralix.insight.brain.ltg.updater.utilities;

public enum SonatypeLicenseThreatGroup
{
  LIBERAL("Liberal", 0),
  BANNED("Banned", 10),
  COMMERCIAL("Commercial", 7),
  COPYLEFT("Copyleft", 9),
  NON_STANDARD("Non Standard", 6),
  SONATYPE_INFORMATIONAL("Sonatype Informational", 0),
  SONATYPE_SPECIAL_LICENSES("Sonatype Special Licenses", 5),
  SONATYPE_LICENSED("Sonatype Licensed", 0),
  WEAK_COPYLEFT("Weak Copyleft", 2);

  public final int threatLevel;
  public final String sonatypeName;
  
  public static int getThreatLevelByName(String ltgName){
    // Exact, case-sensitive match on the display name: "Weak Copyleft" returns 2, while "weak
    // copyleft" and null match nothing and reach the exception.
    for (SonatypeLicenseThreatGroup ltg : SonatypeLicenseThreatGroup.values()) {
      if (ltg.sonatypeName.equals(ltgName)) {
        return ltg.threatLevel;
      }
    }
    
    throw new IllegalArgumentException("No Sonatype License Threat Group with name: " + ltgName);
  }

  private SonatypeLicenseThreatGroup(String sonatypeName, int threatLevel) {
    this.threatLevel = threatLevel;
    this.sonatypeName = sonatypeName;
  }
}
