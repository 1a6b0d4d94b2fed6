package com.telralix.insight.license.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class ComponentLegalCommentDTO {
  private String hash;
  private ComponentIdentifier componentIdentifier;
  private Set<LegalCommentDTO> comments;

  public ComponentLegalCommentDTO() {
    comments = new HashSet<>();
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

  public Set<LegalCommentDTO> getComments() {
    return comments;
  }

  public void setComments(final Set<LegalCommentDTO> comments) {
    this.comments = comments;
  }

  /**
   * Derived view only, so JsonIgnore keeps it out of JSON output and input.
   */
  @JsonIgnore
  public Set<LegalCopyrightDTO> getUniqueCopyrights() {
    return comments.stream()
            .flatMap(legalCommentDTO -> legalCommentDTO.getCopyrights().stream())
            .collect(Collectors.toSet());
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final ComponentLegalCommentDTO that = (ComponentLegalCommentDTO) o;
    // Compares the whole comment set, so two groups with the same hash and identifier but
    // different comments are unequal.
    return Objects.equals(hash, that.hash) &&
            Objects.equals(componentIdentifier, that.componentIdentifier) &&
            Objects.equals(comments, that.comments);
  }

  @Override
  public int hashCode() {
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
