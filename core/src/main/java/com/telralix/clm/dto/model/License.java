package com.telralix.clm.dto.model;

import java.util.Objects;

/**
 * A licence by id and display name. Equality follows the id, so a set holds each licence once.
 */
public class License
{
  private String licenseId;

  private String licenseName;

  public License() {
  }

  public License(final String licenseId, final String licenseName) {
    this.licenseId = licenseId;
    this.licenseName = licenseName;
  }

  public String getLicenseId() {
    return licenseId;
  }

  public void setLicenseId(final String licenseId) {
    this.licenseId = licenseId;
  }

  public String getLicenseName() {
    return licenseName;
  }

  public void setLicenseName(final String licenseName) {
    this.licenseName = licenseName;
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof License && Objects.equals(licenseId, ((License) obj).licenseId);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(licenseId);
  }
}
