/*
 * Reports a rejected branch name as a GitException carrying the reason.
 */
package com.telralix.nexus.git.utils;

import com.telralix.nexus.git.utils.api.GitException;

public class InvalidBranchNameException extends GitException {
  public InvalidBranchNameException(String message) {
    super(message);
  }
}
