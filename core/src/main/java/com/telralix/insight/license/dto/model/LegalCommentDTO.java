package com.telralix.insight.license.dto.model;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class LegalCommentDTO {

  private String content;
  private Set<LegalCopyrightDTO> copyrights;

  public LegalCommentDTO() {
    // Starts empty so callers such as ComponentLegalCommentDTO.getUniqueCopyrights can stream it
    // without a null check.
    copyrights = new HashSet<>();
  }

  public String getContent() {
    return content;
  }

  public void setContent(final String content) {
    this.content = content;
  }

  public Set<LegalCopyrightDTO> getCopyrights() {
    return copyrights;
  }

  public void setCopyrights(final Set<LegalCopyrightDTO> copyrights) {
    this.copyrights = copyrights;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final LegalCommentDTO that = (LegalCommentDTO) o;
    return Objects.equals(content, that.content) &&
            Objects.equals(copyrights, that.copyrights);
  }

  @Override
  public int hashCode() {
    return Objects.hash(content, copyrights);
  }

  @Override
  public String toString() {
    return "LegalCommentDTO{" +
            "content='" + content + '\'' +
            ", copyrights=" + copyrights +
            '}';
  }
}
