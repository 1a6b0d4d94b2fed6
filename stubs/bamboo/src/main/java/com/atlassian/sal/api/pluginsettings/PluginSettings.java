/* Stand-in for the Atlassian SAL API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.sal.api.pluginsettings;

/**
 * Stored settings of plug-ins: strings, lists and maps of strings, by key.
 */
public interface PluginSettings
{
  Object get(String key);

  /**
   * Stores the value and returns the one it replaced.
   */
  Object put(String key, Object value);

  Object remove(String key);
}
