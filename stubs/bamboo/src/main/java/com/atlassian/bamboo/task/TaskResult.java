/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.task;

public class TaskResult
{
  private final TaskState taskState;

  TaskResult(final TaskState taskState) {
    this.taskState = taskState;
  }

  public TaskState getTaskState() {
    return taskState;
  }
}
