/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.task.TaskDefinition;

import java.util.List;

public interface BuildDefinition
{
  List<TaskDefinition> getTaskDefinitions();
}
