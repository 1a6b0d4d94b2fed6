package com.telralix.insight.scan.tools.manifests.gradle.model;

import java.util.Objects;

/**
 * A single-valued rich version constraint (strictly, require or prefer) with the location of its
 * call.
 */
public class VersionConstraint extends LocationAware
{
  private final String value;

  public VersionConstraint(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    VersionConstraint that = (VersionConstraint) o;
    return Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), value);
  }

  @Override
  public String toString() {
    // Prints only the value, like ListVersionConstraint.
    return value;
  }
}
