package com.telralix.nexus.git.utils.api;

import org.apache.commons.lang3.SystemUtils;

/**
 * The operating system the native git commands run on.
 */
public final class OSUtils {
  private OSUtils() {
  }

  public static boolean isOSWindows() {
    return SystemUtils.IS_OS_WINDOWS;
  }
}
