/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.task;

public class TaskException
    extends Exception
{
  private static final long serialVersionUID = 1L;

  public TaskException(final String message) {
    super(message);
  }
}
