/*
 * Checks a proposed branch name and throws InvalidBranchNameException at the first rule it breaks,
 * testing shell-sensitive characters and a leading dash first, then Git ref-name format rules.
 */
package com.telralix.nexus.git.utils;

import org.apache.commons.lang3.StringUtils;

public class GitBranchNameValidator {
  public static void validate(String branchName) throws InvalidBranchNameException {
    // Null, empty or whitespace-only branch names are rejected up front.
    if (StringUtils.isBlank(branchName))
      throw new InvalidBranchNameException("The branch name cannot be null or empty.");
    // Reject characters that could be abused for code injection.
    checkInvalidCharAnywhere(branchName, "'\";$%<>|&`#!", "To protect against code injection attacks, the branch name should not contain '%c'.");
    // A leading dash could be read as a command-line option.
    if (branchName.startsWith("-")) throw new InvalidBranchNameException(String.format("To protect against code injection attacks, the branch name should not start with '-'."));
    // The following checks follow the Git ref name format rules.
    if (branchName.startsWith(".") || branchName.contains("/.")) throw new InvalidBranchNameException(String.format("The branch name is invalid: no slash-separated component can begin with a dot."));
    // Because && binds tighter than ||, the exact name '.lock' passes the endsWith test, but the
    // leading-dot check above already rejects it; '.lock/' anywhere fails regardless.
    if (!branchName.equals(".lock") && branchName.endsWith(".lock") || branchName.contains(".lock/")) throw new InvalidBranchNameException(String.format("The branch name is invalid: no slash-separated component can end with the sequence .lock."));
    if (branchName.contains("..")) throw new InvalidBranchNameException(String.format("The branch name is invalid: cannot have two consecutive dots .. anywhere."));
    // Control characters are tried from 0x00 upward, so the reported position belongs to the
    // lowest-valued control character present, not necessarily the earliest one in the name.
    for (char contralChar = (char) 0x0; contralChar < (char) 0x20; contralChar++) {
      // ASCII control characters 0x00 to 0x1F
      int contralCharPosition = branchName.indexOf(contralChar);
      if (contralCharPosition >= 0) throw new InvalidBranchNameException(String.format("The branch name is invalid: contains ASCII control character at position %d.", contralCharPosition));
    }
    // ASCII control character DEL (0x7F)
    int contralCharPosition = branchName.indexOf((char) 0x7F);
    if (contralCharPosition >= 0) throw new InvalidBranchNameException(String.format("The branch name is invalid: contains ASCII control character at position %d.", contralCharPosition));
    // Example: 'feature~1' fails here with a message naming '~'.
    checkInvalidCharAnywhere(branchName, " ~^:?*[\\", "The branch name is invalid: cannot contain '%c' anywhere.");
    if (branchName.startsWith("/")) throw new InvalidBranchNameException(String.format("The branch name is invalid: cannot begin with a slash."));
    if (branchName.endsWith("/")) throw new InvalidBranchNameException(String.format("The branch name is invalid: cannot end with a slash."));
    if (branchName.contains("//")) throw new InvalidBranchNameException(String.format("The branch name is invalid: cannot contain consecutive slashes."));
    // The earlier dot rules cover only component starts and '..', so a trailing dot such as
    // 'release.' needs its own check.
    if (branchName.endsWith(".")) throw new InvalidBranchNameException(String.format("The branch name is invalid: cannot end with a dot."));
    if (branchName.contains("@{")) throw new InvalidBranchNameException(String.format("The branch name is invalid: cannot contain '@{'."));
    // A lone '@' is rejected, while '@' elsewhere is allowed unless followed by '{'.
    if (branchName.equals("@")) throw new InvalidBranchNameException(String.format("The branch name is invalid: cannot be the single character '@'."));
  }

  /**
   * Reports the first character, in invalidChars order, that occurs in the name; message must hold
   * exactly one %c placeholder.
   */
  private static void checkInvalidCharAnywhere(String branchName, String invalidChars, String message) throws InvalidBranchNameException {
    for (int i = 0; i < invalidChars.length(); i++) {
      char invalidChar = invalidChars.charAt(i);
      if (branchName.indexOf(invalidChar) >= 0) throw new InvalidBranchNameException(String.format(message, invalidChar));
    }
  }
}
