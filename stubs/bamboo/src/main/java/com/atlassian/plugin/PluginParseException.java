/* Stand-in for the Atlassian plugins API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.plugin;

public class PluginParseException
    extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public PluginParseException(final String message) {
    super(message);
  }
}
