/*
 * Accepts a git path only when its last name component equals
 * GitExecutableUtils.getDefaultGitForOS(), ignoring case. Otherwise it throws
 * IllegalArgumentException. The directory part is not checked, and the disk is not consulted.
 */
package com.telralix.nexus.git.utils.api.validators;

import com.telralix.nexus.git.utils.api.GitExecutableUtils;

import java.io.File;

public class ProperNameGitExecutableValidator {

  public void validate(final String gitExecutable) {
    final File gitFile = new File(gitExecutable);

    final String expectedExecutableFileName = GitExecutableUtils.getDefaultGitForOS();
    final boolean valid = expectedExecutableFileName.equalsIgnoreCase(gitFile.getName());
    if (!valid) {
      throw new IllegalArgumentException("gitExecutable must exist and be named 'git' (on *nix) or 'git.exe' (on Windows). This value is not valid: " + gitExecutable);
    }
  }
}
