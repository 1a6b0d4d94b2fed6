/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.variable;

public interface VariableDefinitionContext
{
  String getKey();

  String getValue();
}
