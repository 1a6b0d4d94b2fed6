/*
 * Mutable bean that groups the legal files found for one component under a hash and a component
 * identifier. The files are held in a set, so equal files collapse into one entry. Equality and
 * hashing cover all three fields.
 */
package com.telralix.insight.license.dto.model;

import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ComponentLegalFileDTO {

  private String hash;
  private ComponentIdentifier componentIdentifier;
  /**
   * Starts as an empty HashSet, so callers can add files without a null check unless the setter
   * was given null.
   */
  private Set<LegalFileDTO> legalFiles;

  public ComponentLegalFileDTO() {
    legalFiles = new HashSet<>();
  }

  public String getHash() {
    return hash;
  }

  public void setHash(final String hash) {
    this.hash = hash;
  }

  public ComponentIdentifier getComponentIdentifier() {
    return componentIdentifier;
  }

  public void setComponentIdentifier(final ComponentIdentifier componentIdentifier) {
    this.componentIdentifier = componentIdentifier;
  }

  public Set<LegalFileDTO> getLegalFiles() {
    return legalFiles;
  }

  /**
   * Replaces the set with the caller's own instance rather than copying it.
   */
  public void setLegalFiles(final Set<LegalFileDTO> legalFiles) {
    this.legalFiles = legalFiles;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final ComponentLegalFileDTO that = (ComponentLegalFileDTO) o;
    // Comparing the file sets uses LegalFileDTO equality, so the same files in any order compare
    // equal.
    return Objects.equals(hash, that.hash) &&
            Objects.equals(componentIdentifier, that.componentIdentifier) &&
            Objects.equals(legalFiles, that.legalFiles);
  }

  @Override
  public int hashCode() {
    // Mirrors equals so instances behave consistently as set members or map keys.
    return Objects.hash(hash, componentIdentifier, legalFiles);
  }

  @Override
  public String toString() {
    return "ComponentLegalFileDTO{" +
            "hash='" + hash + '\'' +
            ", componentIdentifier=" + componentIdentifier +
            ", legalFiles=" + legalFiles +
            '}';
  }
}
