package com.telralix.insight.maven;

import com.telralix.clm.dto.model.component.ComponentDisplayNameUtil;
import com.telralix.clm.dto.model.policy.ComponentFact;
import com.telralix.clm.dto.model.policy.ConditionFact;
import com.telralix.clm.dto.model.policy.ConstraintFact;
import com.telralix.clm.dto.model.policy.PolicyFact;

/**
 * Formats policy evaluation facts as lines of a console log.
 */
final class CliFormatter
{
  private static final String NEW_LINE = System.lineSeparator();

  private CliFormatter() {
  }

  /**
   * One violated policy with its action, then each violating component with the constraints it
   * broke and why, each level indented by two more spaces, e.g.
   *
   * <pre>
   * Policy Security-High [fail] (threat level 9)
   *   Component log4j-core-2.23.1.jar
   *     Constraint Component name: Component name log4j-core-2.23.1.jar matches .*log4j-core.*
   * </pre>
   */
  static String formatPolicyFact(final PolicyFact fact, final String actionTypeId) {
    StringBuilder text = new StringBuilder();
    text.append("Policy ").append(fact.getPolicyName())
        .append(" [").append(actionTypeId).append("] (threat level ").append(fact.getThreatLevel()).append(')');
    for (ComponentFact component : fact.getComponentFacts()) {
      text.append(NEW_LINE).append("  Component ").append(componentName(component));
      for (ConstraintFact constraint : component.getConstraintFacts()) {
        text.append(NEW_LINE).append("    Constraint ").append(constraint.getConstraintName());
        String separator = ": ";
        for (ConditionFact condition : constraint.getConditionFacts()) {
          text.append(separator).append(condition.getReason() != null ? condition.getReason() : condition.getSummary());
          separator = ", ";
        }
      }
    }
    return text.toString();
  }

  /**
   * The display name, else one made of the coordinates, else the first path, else the hash.
   */
  private static String componentName(final ComponentFact component) {
    if (component.getDisplayName() != null && !component.getDisplayName().toString().isEmpty()) {
      return component.getDisplayName().toString();
    }
    if (component.getComponentIdentifier() != null) {
      return ComponentDisplayNameUtil.fromIdentifier(component.getComponentIdentifier()).toString();
    }
    if (!component.getPathnames().isEmpty()) {
      return component.getPathnames().get(0);
    }
    return component.getHash();
  }
}
