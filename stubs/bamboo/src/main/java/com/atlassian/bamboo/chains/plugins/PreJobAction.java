/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.chains.plugins;

import com.atlassian.bamboo.chains.StageExecution;
import com.atlassian.bamboo.v2.build.BuildContext;

/**
 * Runs before each job of a plan, before its tasks.
 */
public interface PreJobAction
{
  void execute(StageExecution stageExecution, BuildContext buildContext);
}
