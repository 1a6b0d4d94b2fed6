/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.variable;

import java.util.Map;

public interface VariableContext
{
  /**
   * The global, plan and build variables in force, by key.
   */
  Map<String, VariableDefinitionContext> getEffectiveVariables();
}
