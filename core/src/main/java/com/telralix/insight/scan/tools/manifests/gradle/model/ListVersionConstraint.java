/*
 * An ordered list of version strings kept as one constraint, with a source position from
 * LocationAware. Equality needs the same class, equal location data from the superclass, and equal
 * lists in the same order.
 */
package com.telralix.insight.scan.tools.manifests.gradle.model;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Version constraints that supports a list of strings as its value
 */
public class ListVersionConstraint extends LocationAware
{

  /**
   * Each addValue call appends, so two reject calls give a list of two entries in source order.
   */
  private List<String> listValue = new LinkedList<>();

  public List<String> getListValue() {
    return listValue;
  }

  public void addValue(String value) {
    listValue.add(value);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ListVersionConstraint that = (ListVersionConstraint) o;
    return Objects.equals(listValue, that.listValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), listValue);
  }

  @Override
  public String toString() {
    // Prints only the values, such as [1.0, 1.1]; the location is left out.
    return getListValue().toString();
  }
}
