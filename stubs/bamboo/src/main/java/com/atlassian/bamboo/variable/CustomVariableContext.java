/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.variable;

import java.util.Map;

public interface CustomVariableContext
{
  /**
   * Replaces each ${bamboo.NAME} with the value of the variable NAME.
   */
  String substituteString(String string);

  /**
   * The repository variables of the running build (e.g. planRepository.1.repositoryUrl).
   */
  Map<String, VariableDefinitionContext> getBuildInRepositoryVariablesIfBuildContext();
}
