/*
 * Static OS check: true when the os.name property starts with "Windows" (case-sensitive); throws
 * IllegalStateException when that property is unset or blank.
 */
package com.telralix.clm.ci.bamboo.callflow;

import org.apache.commons.lang3.StringUtils;

public class BuildContext
{
  private BuildContext() {
    // do nothing
  }

  public static boolean isWindows() {
    String os = System.getProperty("os.name");
    if (StringUtils.isBlank(os)) {
      throw new IllegalStateException("System property 'os.name' is not set.");
    }
    return os.startsWith("Windows");
  }
}
