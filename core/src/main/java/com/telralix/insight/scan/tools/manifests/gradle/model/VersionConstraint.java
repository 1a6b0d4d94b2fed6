/*
 * Holds one version value of a Gradle constraint, with a source location through LocationAware,
 * and prints as that bare value.
 */
package com.telralix.insight.scan.tools.manifests.gradle.model;

import java.util.Objects;

/**
 * A version constraint with a single value, e.g. {@code strictly '1.0'}.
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
    // The && short-circuits, so the cast runs only once the inherited check passes; hashCode mixes
    // in the same value to stay consistent.
    return super.equals(o) && Objects.equals(value, ((VersionConstraint) o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), value);
  }

  @Override
  public String toString() {
    return value;
  }
}
