/* Stand-in for the Atlassian plugins API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.plugin.web;

import com.atlassian.plugin.PluginParseException;

import java.util.Map;

/**
 * Fills the context a web panel's template is rendered with.
 */
public interface ContextProvider
{
  void init(Map<String, String> params) throws PluginParseException;

  Map<String, Object> getContextMap(Map<String, Object> context);
}
