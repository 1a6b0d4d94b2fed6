/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.task;

import java.util.HashMap;
import java.util.Map;

/**
 * A task of a job as saved: its type, description and configuration.
 */
public class TaskDefinition
    implements TaskIdentifier
{
  private final long id;

  private final String pluginKey;

  private final String userDescription;

  private final Map<String, String> configuration;

  public TaskDefinition(final long id, final String pluginKey, final String userDescription,
                        final Map<String, String> configuration)
  {
    this.id = id;
    this.pluginKey = pluginKey;
    this.userDescription = userDescription;
    this.configuration = new HashMap<>(configuration);
  }

  @Override
  public long getId() {
    return id;
  }

  public String getPluginKey() {
    return pluginKey;
  }

  public String getUserDescription() {
    return userDescription;
  }

  public Map<String, String> getConfiguration() {
    return configuration;
  }
}
