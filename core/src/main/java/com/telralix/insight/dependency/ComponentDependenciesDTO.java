/*
 * A holder with final fields that pairs two maps keyed by package URL identifiers. One maps each
 * component to the identifiers it depends on, and the other maps a component to its details. Both
 * maps are stored and returned exactly as passed, so callers share the same map instances.
 */
package com.telralix.insight.dependency;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.clm.dto.model.component.ComponentDetails;
import com.telralix.insight.purl.PackageUrlIdentifier;

import java.util.Collection;
import java.util.Map;

public class ComponentDependenciesDTO {

  private final Map<PackageUrlIdentifier, Collection<PackageUrlIdentifier>> dependenciesMap;

  private final Map<PackageUrlIdentifier, ComponentDetails> detailsMap;

  /**
   * Deserialization fills the fields only when the JSON keys match "dependenciesMap" and
   * "detailsMap".
   */
  @JsonCreator
  public ComponentDependenciesDTO (
      @JsonProperty("dependenciesMap") final Map<PackageUrlIdentifier, Collection<PackageUrlIdentifier>> dependenciesMap,
      @JsonProperty("detailsMap") final Map<PackageUrlIdentifier, ComponentDetails> detailsMap)
  {
    this.dependenciesMap = dependenciesMap;
    this.detailsMap = detailsMap;
  }

  public Map<PackageUrlIdentifier, Collection<PackageUrlIdentifier>> getDependenciesMap() {
    return this.dependenciesMap;
  }

  public Map<PackageUrlIdentifier, ComponentDetails> getDetailsMap() {
    return this.detailsMap;
  }

}
