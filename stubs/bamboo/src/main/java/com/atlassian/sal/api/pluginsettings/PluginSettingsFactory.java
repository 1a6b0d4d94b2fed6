/* Stand-in for the Atlassian SAL API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettingsFactory
{
  PluginSettings createGlobalSettings();
}
