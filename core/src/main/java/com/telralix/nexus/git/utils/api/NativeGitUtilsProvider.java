package com.telralix.nexus.git.utils.api;

/**
 * An abstraction wrapper for finding the right git util implementation.
 *
 * @see System#getProperties()
 */
public class NativeGitUtilsProvider {

  public static final String NEXUS_GIT_UTILS_WITHOUT_SHELL = "git.without.shell";

  /**
   * Find the correct implementation depending on system properties.
   */
  public NativeGitUtils get() {
    // Only the value "true", in any case, selects the shell-free implementation. An unset property
    // or any other value gives the shell one.
    if (isWithoutShellPropertySet()) {
      return new WithoutShellNativeGitUtils();
    }
    return new WithShellNativeGitUtils();
  }

  static boolean isWithoutShellPropertySet() {
    return Boolean.parseBoolean(System.getProperty(NEXUS_GIT_UTILS_WITHOUT_SHELL));
  }
}
