/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.task;

import com.atlassian.bamboo.collections.ActionParametersMap;

import java.util.List;
import java.util.Map;

/**
 * Copies named fields between the posted form, the task configuration and the form context.
 */
public class TaskConfiguratorHelper
{
  public void populateTaskConfigMapWithActionParameters(final Map<String, String> config,
                                                        final ActionParametersMap params,
                                                        final List<String> keys)
  {
    for (String key : keys) {
      config.put(key, params.getString(key));
    }
  }

  public void populateContextWithConfiguration(final Map<String, Object> context,
                                               final TaskDefinition taskDefinition,
                                               final List<String> keys)
  {
    for (String key : keys) {
      context.put(key, taskDefinition.getConfiguration().get(key));
    }
  }
}
