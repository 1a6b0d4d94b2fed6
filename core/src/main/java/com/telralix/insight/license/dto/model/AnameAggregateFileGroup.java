/*
 * Mutable bean that pairs one component identifier with a list of aggregate hashes. Equality and
 * hashing use both fields.
 */
package com.telralix.insight.license.dto.model;

import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.List;
import java.util.Objects;

public class AnameAggregateFileGroup  {

  /**
   * May be null: the no-argument constructor leaves it unset.
   */
  private ComponentIdentifier componentIdentifier;
  /**
   * Kept as a List, so order and duplicates matter. [a, b] and [b, a] make two groups unequal.
   */
  private List<String> aggregateHashes;

  public AnameAggregateFileGroup() {
  }

  /**
   * Stores the given list reference directly. Later changes made through the caller's list show up
   * here and change equals and hashCode.
   */
  public AnameAggregateFileGroup(
          ComponentIdentifier componentIdentifier,
          List<String> aggregateHashes) {

    this.componentIdentifier = componentIdentifier;
    this.aggregateHashes = aggregateHashes;
  }

  public ComponentIdentifier getComponentIdentifier() {
    return componentIdentifier;
  }

  public void setComponentIdentifier(final ComponentIdentifier componentIdentifier) {
    this.componentIdentifier = componentIdentifier;
  }

  public List<String> getAggregateHashes() {
    return aggregateHashes;
  }

  public void setAggregateHashes(final List<String> aggregateHashes) {
    this.aggregateHashes = aggregateHashes;
  }

  @Override
  public String toString() {
    return "AnameAggregateFileGroup{" +
            "componentIdentifier=" + componentIdentifier +
            ", aggregateHashes=" + aggregateHashes +
            '}';
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final AnameAggregateFileGroup that = (AnameAggregateFileGroup) o;
    // Objects.equals treats two null fields as equal, so two groups built with the no-argument
    // constructor compare equal.
    return  Objects.equals(componentIdentifier, that.componentIdentifier) &&
            Objects.equals(aggregateHashes, that.aggregateHashes);
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal groups always hash alike.
    return Objects.hash(componentIdentifier, aggregateHashes);
  }
}
