package com.telralix.insight.license.dto.model;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Mutable bean describing one license: its id, full text, threat group and a set of obligations.
 * Equality and hashing cover all four fields, so two entries with the same id but different text
 * or obligations stay distinct.
 */
public class LicenseMetadataDTO {

  private String licenseId;
  private String licenseText;
  private LicenseThreatGroupDTO licenseThreatGroup;
  /**
   * Empty after the no-argument constructor. The four-argument constructor stores whatever set it
   * gets, including null.
   */
  private Set<LicenseObligationDTO> licenseObligations;

  public LicenseMetadataDTO() {
    licenseObligations = new HashSet<>();
  }

  /**
   * Stores each argument as given with no checks or copying, so the caller still owns the
   * obligation set.
   */
  public LicenseMetadataDTO(final String licenseId, final String licenseText, final LicenseThreatGroupDTO licenseThreatGroup, final Set<LicenseObligationDTO> licenseObligations) {
    this.licenseId = licenseId;
    this.licenseText = licenseText;
    this.licenseThreatGroup = licenseThreatGroup;
    this.licenseObligations = licenseObligations;
  }

  public String getLicenseId() {
    return licenseId;
  }

  public void setLicenseId(final String licenseId) {
    this.licenseId = licenseId;
  }

  public String getLicenseText() {
    return licenseText;
  }

  public void setLicenseText(final String licenseText) {
    this.licenseText = licenseText;
  }

  public LicenseThreatGroupDTO getLicenseThreatGroup() {
    return licenseThreatGroup;
  }

  public void setLicenseThreatGroup(final LicenseThreatGroupDTO licenseThreatGroup) {
    this.licenseThreatGroup = licenseThreatGroup;
  }

  public Set<LicenseObligationDTO> getLicenseObligations() {
    return licenseObligations;
  }

  public void setLicenseObligations(final Set<LicenseObligationDTO> licenseObligations) {
    this.licenseObligations = licenseObligations;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final LicenseMetadataDTO that = (LicenseMetadataDTO) o;
    // Compares the full license text, so whitespace differences alone make two otherwise identical
    // entries unequal.
    return Objects.equals(licenseId, that.licenseId) &&
            Objects.equals(licenseText, that.licenseText) &&
            Objects.equals(licenseThreatGroup, that.licenseThreatGroup) &&
            Objects.equals(licenseObligations, that.licenseObligations);
  }

  @Override
  public int hashCode() {
    // Hashes the whole license text on every call, so its cost grows with the text's length.
    return Objects.hash(licenseId, licenseText, licenseThreatGroup, licenseObligations);
  }

  @Override
  public String toString() {
    // Includes the full license text, which can make log lines very long.
    return "LicenseMetadataDTO{" +
            "licenseId='" + licenseId + '\'' +
            ", licenseText='" + licenseText + '\'' +
            ", licenseThreatGroup=" + licenseThreatGroup +
            ", licenseObligations=" + licenseObligations +
            '}';
  }
}
