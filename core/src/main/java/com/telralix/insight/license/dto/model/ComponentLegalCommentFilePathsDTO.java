/*
 * Mutable bean like ComponentLegalCommentDTO, but its set holds LegalCommentFilesDTO entries,
 * keyed by a hash and a component identifier.
 */
package com.telralix.insight.license.dto.model;

import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.Objects;
import java.util.Set;

public class ComponentLegalCommentFilePathsDTO {

  private String hash;
  private ComponentIdentifier componentIdentifier;
  /**
   * Unlike the sibling DTOs this class has no constructor that creates the set, so it stays null
   * until setComments is called.
   */
  private Set<LegalCommentFilesDTO> comments;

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

  public Set<LegalCommentFilesDTO> getComments() {
    return comments;
  }

  /**
   * Keeps the caller's set itself, so later changes to that set alter this object's equality and
   * hash.
   */
  public void setComments(final Set<LegalCommentFilesDTO> comments) {
    this.comments = comments;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final ComponentLegalCommentFilePathsDTO that = (ComponentLegalCommentFilePathsDTO) o;
    // All three fields must match. Two freshly created instances compare equal because every field
    // is null.
    return Objects.equals(hash, that.hash) &&
            Objects.equals(componentIdentifier, that.componentIdentifier) &&
            Objects.equals(comments, that.comments);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, which keeps equal objects hashing alike in sets and maps.
    return Objects.hash(hash, componentIdentifier, comments);
  }

  @Override
  public String toString() {
    return "ComponentLegalCommentDTO{" +
            "hash='" + hash + '\'' +
            ", componentIdentifier=" + componentIdentifier +
            ", comments=" + comments +
            '}';
  }
}
