/*
 * An organization as Jackson reads it from the API, built only through the annotated constructor
 * and never changed afterwards; equals and hashCode use both fields.
 */
package com.telralix.insight.brain.ltg.updater.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Model object for Organization from Insight Brain's API. Only the id and name are kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Organization
{
  private final String id;
  private final String name;

  @JsonCreator
  public Organization(
      @JsonProperty("id") String id,
      @JsonProperty("name") String name)
  {
    this.id = id;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Compares by getClass, so a subclass instance is never equal to a plain Organization.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Organization that = (Organization) o;
    return Objects.equals(id, that.id) && Objects.equals(name, that.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name);
  }

  @Override
  public String toString() {
    // Null fields print as 'null' inside the quotes.
    return "Organization{id='" + id + "', name='" + name + "'}";
  }
}
