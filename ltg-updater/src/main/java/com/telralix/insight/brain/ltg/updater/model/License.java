/*
 * Immutable record of one license entry, read from JSON through its annotated constructor, that
 * holds four string identifiers. Equality, hashing and the text form all use the same four fields.
 * Two instances built from the same JSON are therefore equal and collapse into one entry in a
 * HashSet, such as the sets in LicenseCache.
 */
package com.telralix.insight.brain.ltg.updater.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Model object for License from Insight Brain's API
 */
@JsonIgnoreProperties({"shortDisplayName", "longDisplayName"})
public class License
{
  private final String id;
  private final String ownerId;
  private final String licenseThreatGroupId;
  private final String licenseId;

  // Jackson binds each JSON property to the parameter of the same name; a property missing from
  // the JSON leaves its field null.
  @JsonCreator
  public License(
      @JsonProperty("id") String id,
      @JsonProperty("ownerId") String ownerId,
      @JsonProperty("licenseThreatGroupId") String licenseThreatGroupId,
      @JsonProperty("licenseId") String licenseId)
  {
    this.id = id;
    this.ownerId = ownerId;
    this.licenseThreatGroupId = licenseThreatGroupId;
    this.licenseId = licenseId;
  }

  public String getId() {
    return id;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public String getLicenseThreatGroupId() {
    return licenseThreatGroupId;
  }

  public String getLicenseId() {
    return licenseId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes instead of using instanceof means an instance of a subclass is never equal
    // to a License.
    if (o == null || getClass() != o.getClass()) return false;
    License license = (License) o;
    return Objects.equals(id, license.id) &&
        Objects.equals(ownerId, license.ownerId) &&
        Objects.equals(licenseThreatGroupId, license.licenseThreatGroupId) &&
        Objects.equals(licenseId, license.licenseId);
  }

  @Override
  public int hashCode() {
    // Objects.hash accepts null fields, so licenses with missing values still hash without error.
    return Objects.hash(id, ownerId, licenseThreatGroupId, licenseId);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("License{");
    sb.append("id='").append(id).append('\'');
    sb.append(", ownerId='").append(ownerId).append('\'');
    sb.append(", licenseThreatGroupId='").append(licenseThreatGroupId).append('\'');
    sb.append(", licenseId='").append(licenseId).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
