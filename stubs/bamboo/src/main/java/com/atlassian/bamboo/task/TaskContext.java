/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.task;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.v2.build.BuildContext;

import java.io.File;
import java.util.Map;

/**
 * What a task sees while it runs.
 */
public interface TaskContext
    extends TaskIdentifier
{
  File getRootDirectory();

  BuildContext getBuildContext();

  /**
   * The settings saved from the task's form.
   */
  Map<String, String> getConfigurationMap();

  /**
   * The values pre-job actions put for this task, or null.
   */
  Map<String, String> getRuntimeTaskContext();

  BuildLogger getBuildLogger();
}
