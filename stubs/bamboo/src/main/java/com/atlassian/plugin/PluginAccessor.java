/* Stand-in for the Atlassian plugins API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.plugin;

public interface PluginAccessor
{
  /**
   * The installed plug-in with that key, or null.
   */
  Plugin getPlugin(String key);
}
