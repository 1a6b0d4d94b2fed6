/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.task;

/**
 * A task a job runs.
 */
public interface TaskType
{
  TaskResult execute(TaskContext taskContext) throws TaskException;
}
