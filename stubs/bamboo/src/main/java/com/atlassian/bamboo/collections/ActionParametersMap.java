/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters a form posted: each name with the values in the order posted.
 */
public class ActionParametersMap
{
  private final Map<String, String[]> parameters = new LinkedHashMap<>();

  public ActionParametersMap(final Map<String, String[]> parameters) {
    this.parameters.putAll(parameters);
  }

  /**
   * The first value posted under the name, or null.
   */
  public String getString(final String name) {
    String[] values = parameters.get(name);
    return values == null || values.length == 0 ? null : values[0];
  }

  public String[] getStringArray(final String name) {
    return parameters.get(name);
  }
}
