package com.telralix.nexus.git.utils.api;

import com.telralix.nexus.git.utils.api.validators.ProperFileGitExecutableValidator;
import com.telralix.nexus.git.utils.api.validators.ProperNameGitExecutableValidator;

public class GitExecutableUtils {
  private static final String GIT_IN_PATH_WINDOWS = "git.exe";
  private static final String GIT_IN_PATH_LINUX = "git";

  private final ProperFileGitExecutableValidator properFileGitExecutableValidator;
  private final ProperNameGitExecutableValidator properNameGitExecutableValidator;

  public GitExecutableUtils() {
    this.properFileGitExecutableValidator = new ProperFileGitExecutableValidator();
    this.properNameGitExecutableValidator = new ProperNameGitExecutableValidator();
  }
  /**
   * Package-private so that other validators can be supplied in place of the defaults.
   */
  GitExecutableUtils(ProperFileGitExecutableValidator properFileGitExecutableValidator, ProperNameGitExecutableValidator properNameGitExecutableValidator) {
    this.properFileGitExecutableValidator = properFileGitExecutableValidator;
    this.properNameGitExecutableValidator = properNameGitExecutableValidator;
  }

  // Validates the given git executable with the file and name validators.
  // On Windows, '.exe' is appended if the provided value lacks it.
  // Returns null for a null or empty argument, otherwise the validated executable.
  public String validateGitExecutable(String gitExecutable) {
    if (gitExecutable == null || gitExecutable.isEmpty()) return null;
    // The suffix check ignores case, so "GIT.EXE" is left as is. ".exe" is appended before
    // validation, so both validators see the final name.
    if (OSUtils.isOSWindows() && !gitExecutable.toLowerCase().endsWith(".exe")) gitExecutable += ".exe";
    // The file check runs before the name check, and any exception from either propagates to the
    // caller.
    properFileGitExecutableValidator.validate(gitExecutable);
    properNameGitExecutableValidator.validate(gitExecutable);
    return gitExecutable;
  }

  /**
   * Returns a bare executable name, with no directory part.
   */
  public static String getDefaultGitForOS() {
    return OSUtils.isOSWindows() ? GIT_IN_PATH_WINDOWS : GIT_IN_PATH_LINUX;
  }
}
