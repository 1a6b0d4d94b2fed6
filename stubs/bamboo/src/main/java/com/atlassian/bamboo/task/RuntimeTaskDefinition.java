/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.task;

import java.util.HashMap;
import java.util.Map;

/**
 * A task of the running job, with the runtime context pre-job actions fill for it.
 */
public class RuntimeTaskDefinition
    extends TaskDefinition
{
  private final Map<String, String> runtimeContext = new HashMap<>();

  public RuntimeTaskDefinition(final TaskDefinition taskDefinition) {
    super(taskDefinition.getId(), taskDefinition.getPluginKey(), taskDefinition.getUserDescription(),
        taskDefinition.getConfiguration());
  }

  public Map<String, String> getRuntimeContext() {
    return runtimeContext;
  }
}
