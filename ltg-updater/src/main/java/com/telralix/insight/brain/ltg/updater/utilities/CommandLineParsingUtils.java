/*
 * Reads option values from a parsed Apache Commons CLI command line and trims surrounding
 * whitespace. When an option is missing and no default path is given, it throws
 * IllegalArgumentException with the caller's message.
 */
package com.telralix.insight.brain.ltg.updater.utilities;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.cli.CommandLine;

public class CommandLineParsingUtils
{
  public static String getCommandLineValue(final CommandLine line, final String optionShortCharacter,
                                            String errorMessage) {
    if (line.hasOption(optionShortCharacter)) {
      return line.getOptionValue(optionShortCharacter).trim();
    }
    throw new IllegalArgumentException(errorMessage);
  }

  public static Path getCommandLinePath(final CommandLine line, final String optionShortCharacter,
                                         String errorMessage) {
    // Passing a null default makes the option required.
    return getCommandLinePath(line, optionShortCharacter, null, errorMessage);
  }

  public static Path getCommandLinePath(final CommandLine line, final String optionShortCharacter,
                                         Path defaultPath, String errorMessage) {
    if (line.hasOption(optionShortCharacter)) {
      // A value given on the command line wins over the default; for example, " out/dir " becomes
      // the path out/dir.
      return Paths.get(line.getOptionValue(optionShortCharacter).trim());
    }
    else if (defaultPath != null) {
      return defaultPath;
    }
    throw new IllegalArgumentException(errorMessage);
  }
}
