/*
 * Accepts a git path only when it is absolute and exists on disk, and throws
 * IllegalArgumentException naming the value otherwise. A relative path is rejected before the file
 * is looked up.
 */
package com.telralix.nexus.git.utils.api.validators;

import java.io.File;

public class ProperFileGitExecutableValidator {

  public void validate(final String gitExecutable) {
    final File gitFile = new File(gitExecutable);

    if (!gitFile.isAbsolute()) {
      throw new IllegalArgumentException(
          "gitExecutable configuration must be an absolute path. This value is not valid: " + gitExecutable);
    }

    if (!gitFile.exists()) {
      throw new IllegalArgumentException(
          "gitExecutable must exist. Could not find: " + gitFile.getAbsolutePath());
    }
  }
}
