/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.util;

public final class BuildUtils
{
  private BuildUtils() {
  }

  /**
   * The version of the host, the stand-in's own.
   */
  public static String getCurrentVersion() {
    return "stand-in";
  }
}
