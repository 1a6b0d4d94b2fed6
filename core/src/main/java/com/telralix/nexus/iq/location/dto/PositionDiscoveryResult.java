/*
 * Collects diff positions per component and keeps the order in which components were added,
 * because the backing map is a LinkedHashMap.
 */
package com.telralix.nexus.iq.location.dto;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.scm.api.DiffPosition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class PositionDiscoveryResult {

  private Map<ComponentIdentifier, List<DiffPosition>> diffPositionsByComponent = new LinkedHashMap<>();

  public Map<ComponentIdentifier, List<DiffPosition>> getDiffPositionsByComponent() {
    return diffPositionsByComponent;
  }

  /**
   * Adding a component that is already present replaces its earlier list rather than merging the
   * two.
   */
  public void addDiffPositionsForComponent(ComponentIdentifier componentIdentifier, List<DiffPosition> bestPositionsForComponent) {
    diffPositionsByComponent.put(componentIdentifier, bestPositionsForComponent);
  }

  /**
   * Returns an empty Optional when the component was never added or was added with a null list.
   */
  public Optional<List<DiffPosition>> getDiffPositionsForComponent(ComponentIdentifier componentIdentifier) {
    return Optional.ofNullable(diffPositionsByComponent.get(componentIdentifier));
  }

  @Override
  public String toString() {
    return new StringBuilder("PositionDiscoveryResult{")
        .append("diffPositionsByComponent=").append(diffPositionsByComponent)
        .append('}')
        .toString();
  }
}
