package com.telralix.clm.dto.model.policy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One violated constraint of a policy, with the condition facts that made it true.
 */
public class ConstraintFact
{
  private String constraintId;

  private String constraintName;

  private List<ConditionFact> conditionFacts;

  public ConstraintFact() {
  }

  public ConstraintFact(final String constraintId, final String constraintName) {
    this.constraintId = constraintId;
    this.constraintName = constraintName;
  }

  public String getConstraintId() {
    return constraintId;
  }

  public String getConstraintName() {
    return constraintName;
  }

  /**
   * A read-only view; a null list reads as empty.
   */
  public List<ConditionFact> getConditionFacts() {
    return conditionFacts != null ? Collections.unmodifiableList(conditionFacts) : Collections.emptyList();
  }

  public void addConditionFact(final ConditionFact conditionFact) {
    if (conditionFacts == null) {
      conditionFacts = new ArrayList<>();
    }
    conditionFacts.add(conditionFact);
  }

  @Override
  public String toString() {
    return "Constraint(" + constraintName + ") " + conditionFacts;
  }
}
