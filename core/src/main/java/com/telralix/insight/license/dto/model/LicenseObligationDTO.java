package com.telralix.insight.license.dto.model;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Mutable bean for one named license obligation and its set of texts. Equality and hashing cover
 * the name and the texts.
 */
public class LicenseObligationDTO {

  private String name;
  /**
   * A set, so repeated texts collapse and order is not kept. The no-argument constructor starts it
   * empty.
   */
  private Set<String> obligationTexts;

  public LicenseObligationDTO() {
    obligationTexts = new HashSet<>();
  }

  /**
   * Keeps the given set itself, which may be null, rather than a copy.
   */
  public LicenseObligationDTO(final String name, final Set<String> obligationTexts) {
    this.name = name;
    this.obligationTexts = obligationTexts;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public Set<String> getObligationTexts() {
    return obligationTexts;
  }

  public void setObligationTexts(final Set<String> obligationTexts) {
    this.obligationTexts = obligationTexts;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final LicenseObligationDTO that = (LicenseObligationDTO) o;
    // Two obligations with the same name but different text sets are unequal, so both stay in
    // LicenseMetadataDTO's obligation set.
    return Objects.equals(name, that.name) &&
            Objects.equals(obligationTexts, that.obligationTexts);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, obligationTexts);
  }

  @Override
  public String toString() {
    return "LicenseObligationDTO{" +
            "name='" + name + '\'' +
            ", obligationTexts=" + obligationTexts +
            '}';
  }
}
