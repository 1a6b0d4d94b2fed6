/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.v2.build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of the running job; tasks store their data in its custom build data.
 */
public class CurrentBuildResult
{
  private final Map<String, String> customBuildData = new LinkedHashMap<>();

  public Map<String, String> getCustomBuildData() {
    return customBuildData;
  }
}
