/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.v2.build;

import com.atlassian.bamboo.task.RuntimeTaskDefinition;
import com.atlassian.bamboo.variable.VariableContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The running job.
 */
public interface BuildContext
{
  String getBuildResultKey();

  String getProjectName();

  List<RuntimeTaskDefinition> getRuntimeTaskDefinitions();

  CurrentBuildResult getBuildResult();

  VariableContext getVariableContext();

  /**
   * The ids of the repositories the job checks out.
   */
  Collection<Long> getRelevantRepositoryIds();

  /**
   * Where each repository is checked out, by repository id.
   */
  Map<Long, String> getCheckoutLocation();
}
