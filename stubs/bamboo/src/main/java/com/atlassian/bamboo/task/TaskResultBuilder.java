/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.task;

/**
 * Builds a task's result. A state once lowered is not raised again: ERROR stays ERROR, FAILED only
 * gives way to ERROR.
 */
public class TaskResultBuilder
{
  private TaskState state = TaskState.SUCCESS;

  private TaskResultBuilder() {
  }

  public static TaskResultBuilder newBuilder(final TaskContext taskContext) {
    return new TaskResultBuilder();
  }

  public TaskResultBuilder success() {
    return this;
  }

  public TaskResultBuilder failed() {
    if (state == TaskState.SUCCESS) {
      state = TaskState.FAILED;
    }
    return this;
  }

  public TaskResultBuilder failedWithError() {
    state = TaskState.ERROR;
    return this;
  }

  public TaskResult build() {
    return new TaskResult(state);
  }
}
