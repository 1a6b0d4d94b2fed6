package com.telralix.nexus.git.utils.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The arguments of the native git commands run to check that git is available.
 */
public enum NativeGitCommands {
  VERSION("--version"),
  EXEC_PATH("--exec-path");

  private final List<String> commands;

  NativeGitCommands(final String... commands) {
    this.commands = Collections.unmodifiableList(Arrays.asList(commands));
  }

  public List<String> getCommands() {
    return commands;
  }
}
