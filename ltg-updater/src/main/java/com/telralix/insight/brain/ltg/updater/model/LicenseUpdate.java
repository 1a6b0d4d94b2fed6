/*
 * Immutable pairing of a license short name with a threat group name. Equality covers both fields,
 * so duplicate pairs merge when held in a set or used as map keys.
 */
package com.telralix.insight.brain.ltg.updater.model;

import java.util.Objects;

public class LicenseUpdate
{
  private final String shortName;
  private final String licenseThreatGroup;

  public LicenseUpdate(String shortName, String licenseThreatGroup) {
    this.shortName = shortName;
    this.licenseThreatGroup = licenseThreatGroup;
  }

  public String getShortName() {
    return shortName;
  }

  public String getLicenseThreatGroup() {
    return licenseThreatGroup;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    LicenseUpdate that = (LicenseUpdate) o;
    // Objects.equals is null-safe, so two updates whose fields are both null compare equal.
    return Objects.equals(shortName, that.shortName) &&
        Objects.equals(licenseThreatGroup, that.licenseThreatGroup);
  }

  @Override
  public int hashCode() {
    return Objects.hash(shortName, licenseThreatGroup);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("LicenseUpdate{");
    sb.append("shortName='").append(shortName).append('\'');
    sb.append(", licenseThreatGroup='").append(licenseThreatGroup).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
