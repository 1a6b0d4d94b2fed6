/* Stand-in for the Atlassian plugins API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.plugin;

public interface Plugin
{
  PluginInformation getPluginInformation();
}
