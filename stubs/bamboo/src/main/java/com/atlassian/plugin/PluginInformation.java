/* Stand-in for the Atlassian plugins API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.plugin;

public class PluginInformation
{
  private final String version;

  public PluginInformation(final String version) {
    this.version = version;
  }

  public String getVersion() {
    return version;
  }
}
