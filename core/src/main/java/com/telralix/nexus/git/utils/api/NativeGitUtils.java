package com.telralix.nexus.git.utils.api;

import java.util.List;

public interface NativeGitUtils {
  /**
   * Timeout in seconds used by the single-argument availability check.
   */
  int DEFAULT_TIMEOUT_IN_SECONDS = 60;

  /**
   * @param gitExecutable If null is given, the default git executable for the OS will be used
   * @return true if the configured gitExecutable supports the native git commands used in this implementation
   */
  default boolean isNativeGitAvailable(final String gitExecutable) {
    return isNativeGitAvailable(DEFAULT_TIMEOUT_IN_SECONDS, gitExecutable);
  }
  boolean isNativeGitAvailable(final int timeoutInSeconds, final String gitExecutable);

  /**
   * Creates a list of strings representing a system process and args. <br>
   * If null is given as the gitExecutable, the default git executable for the OS will be used
   */
  List<String> createCommandList(final String gitExecutable, final List<String> args);

  /**
   * Returns the empty default email string, escaped as needed for the current OS.
   *
   * @return the appropriate Windows and Linux strings.
   */
  default String getOSSpecificDefaultEmail() {
    return getOSSpecificDefaultEmail(OSUtils.isOSWindows());
  }

  /**
   * The shell implementation returns an empty address escaped for its shell. The shell-free one
   * always returns the bare "<>", whatever the flag.
   */
  String getOSSpecificDefaultEmail(boolean isWindows);

}
