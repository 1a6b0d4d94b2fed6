/*
 * An identifier for LQA responses that carries the same format, namespace and name as a request,
 * but with a version range in place of a single version. createAlternativeVersion copies those
 * three fields from a request and attaches the given range, dropping the request's own version.
 * The range is stored as given, without normalization, and takes part in equality, hashing and the
 * text form.
 */
package com.telralix.insight.lqa;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Objects;

/**
 * ComponentIdentifier used for responses from LQA
 */
public class LqaResponseComponentIdentifier extends LqaComponentIdentifier {

  /**
   * Range of versions mapped to version provided in request
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String versionRange;

  public LqaResponseComponentIdentifier() {
  }

  public LqaResponseComponentIdentifier(final String format, final String namespace, final String name) {
    this(format, namespace, name, null);
  }

  public LqaResponseComponentIdentifier(final String format, final String namespace, final String name, final String versionRange) {
    super(format, namespace, name);
    this.versionRange = versionRange;
  }

  public String getVersionRange() {
    return versionRange;
  }

  public void setVersionRange(String versionRange) {
    this.versionRange = versionRange;
  }

  /**
   * With a null range the result carries only the three base fields, and the range is omitted from
   * JSON output because of NON_NULL.
   */
  public static LqaResponseComponentIdentifier createAlternativeVersion(final LqaRequestComponentIdentifier lqaIdentifierRequest,
                                                                        final String versionRange) {
    return new LqaResponseComponentIdentifier(lqaIdentifierRequest.getFormat(), lqaIdentifierRequest.getNamespace(),
        lqaIdentifierRequest.getName(), versionRange);
  }

  /**
   * Mixes the range hash into the superclass hash in the same way as equals, so that equal
   * identifiers hash alike. A null range contributes 31.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + Objects.hash(versionRange);

    return result;
  }

  /**
   * After the superclass check, any object that is not a response identifier is rejected,
   * including a request identifier with the same base fields.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!super.equals(obj)) {
      return false;
    }

    if (!(obj instanceof LqaResponseComponentIdentifier)) {
      return false;
    }

    final LqaResponseComponentIdentifier other = (LqaResponseComponentIdentifier) obj;
    return Objects.equals(this.versionRange, other.versionRange);
  }

  @Override
  public String toString() {
    return new StringBuilder()
        .append("LqaResponseComponentIdentifier{")
        .append("format='").append(super.getFormat()).append('\'')
        .append(", namespace='").append(super.getNamespace()).append('\'')
        .append(", name='").append(super.getName()).append('\'')
        .append(", versionRange='").append(versionRange).append('\'')
        .append('}')
        .toString();
  }
}
