/*
 * Holds a component identifier as a format string plus coordinates kept sorted by key in a
 * TreeMap. It is created empty and filled through the setters, or built from a ComponentIdentifier
 * by fromComponentIdentifier, which returns null for null. Equality and hashing cover both fields.
 */
package com.telralix.insight;

import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ComponentIdentifierDTO {
  private String format;

  private SortedMap<String, String> coordinates = new TreeMap<>();

  public ComponentIdentifierDTO() {
  }

  private ComponentIdentifierDTO(ComponentIdentifier componentIdentifier) {
    this.format = componentIdentifier.getFormat();
    this.coordinates = componentIdentifier.getCoordinates();
  }

  public static ComponentIdentifierDTO fromComponentIdentifier(ComponentIdentifier componentIdentifier) {
    if (componentIdentifier == null) {
      return null;
    }
    return new ComponentIdentifierDTO(componentIdentifier);
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  /**
   * Returns a read-only view, so callers cannot change the coordinates but do see later changes
   * made through setCoordinates.
   */
  public SortedMap<String, String> getCoordinates() {
    return Collections.unmodifiableSortedMap(coordinates);
  }

  /**
   * Empties the held map and copies the entries in, re-sorted by key, so later changes to the
   * caller's map do not reach this object.
   */
  public void setCoordinates(Map<String, String> coordinates) {
    this.coordinates.clear();
    this.coordinates.putAll(coordinates);
  }

  @Override
  public int hashCode() {
    // Combines both fields null-safely: with a null format and no coordinates the result is 31 *
    // (31 * 1 + 0) + 0 = 961.
    final int prime = 31;
    int result = 1;
    result = prime * result + hash(this.format);
    result = prime * result + hash(this.coordinates);
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ComponentIdentifierDTO)) {
      return false;
    }
    ComponentIdentifierDTO other = (ComponentIdentifierDTO) obj;
    if (!eq(this.format, other.format)) {
      return false;
    }
    // Map equality compares entries only, so the read-only view from other.getCoordinates()
    // matches an equal TreeMap.
    return this.coordinates.equals(other.getCoordinates());
  }

  private static <T> boolean eq(final T obj1, final T obj2) {
    return (obj1 == null) ? obj2 == null : obj1.equals(obj2);
  }

  private static int hash(final Object obj) {
    return (obj == null) ? 0 : obj.hashCode();
  }
}
