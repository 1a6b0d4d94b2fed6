/*
 * A license threat group as Jackson reads it from the API and from reference policy files, built
 * only through the annotated constructor and never changed afterwards. equals and hashCode use all
 * five fields, so two groups with the same id but a different name or threat level are not equal.
 */
package com.telralix.insight.brain.ltg.updater.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Model object for License Threat Group from Insight Brain's API and from reference policy files.
 * Properties it does not know are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseThreatGroup
{
  private final String id;
  private final String ownerId;
  private final String name;
  private final String color;
  /**
   * A primitive int, so when the JSON has no threatLevel property, Jackson with its default
   * settings passes 0 rather than failing.
   */
  private final int threatLevel;

  @JsonCreator
  public LicenseThreatGroup(
      @JsonProperty("id") String id,
      @JsonProperty("ownerId") String ownerId,
      @JsonProperty("name") String name,
      @JsonProperty("color") String color,
      @JsonProperty("threatLevel") int threatLevel)
  {
    this.id = id;
    this.ownerId = ownerId;
    this.name = name;
    this.color = color;
    this.threatLevel = threatLevel;
  }

  public String getId() {
    return id;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public String getName() {
    return name;
  }

  public String getColor() {
    return color;
  }

  public int getThreatLevel() {
    return threatLevel;
  }

  /**
   * Compares by getClass, so an instance of a subclass is never equal to a plain
   * LicenseThreatGroup even with the same fields.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    LicenseThreatGroup that = (LicenseThreatGroup) o;
    return threatLevel == that.threatLevel &&
        Objects.equals(id, that.id) &&
        Objects.equals(ownerId, that.ownerId) &&
        Objects.equals(name, that.name) &&
        Objects.equals(color, that.color);
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, which keeps equal groups in the same hash bucket.
    return Objects.hash(id, ownerId, name, color, threatLevel);
  }

  @Override
  public String toString() {
    // Null fields print as 'null' inside the quotes rather than throwing.
    final StringBuilder sb = new StringBuilder("LicenseThreatGroup{");
    sb.append("id='").append(id).append('\'');
    sb.append(", ownerId='").append(ownerId).append('\'');
    sb.append(", name='").append(name).append('\'');
    sb.append(", color='").append(color).append('\'');
    sb.append(", threatLevel=").append(threatLevel);
    sb.append('}');
    return sb.toString();
  }
}
