/*
 * Holds the three paths a policy update needs: the license update CSV to read, the reference
 * policy to read, and the output policy to write. The paths come either from explicit arguments or
 * from the command line options "i", "r" and "o".
 */
package com.telralix.insight.brain.ltg.updater.configurations;

import com.telralix.insight.brain.ltg.updater.utilities.CommandLineParsingUtils;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.cli.CommandLine;

/**
 * Class that holds values required for the reference policy updater to run and update the policy json files correctly.
 */
public class ReferencePolicyUpdaterConfiguration {

  private static final String NO_PATHS_ERROR_MESSAGE =
      "Unable to configure Reference Policy Updater without paths for the license updates or reference policy.";

  private final Path inputCsvPath;
  private final Path referencePolicyPath;
  private final Path outputPolicyPath;

  public ReferencePolicyUpdaterConfiguration(final Path inputCsvPath,
                                             final Path referencePolicyPath,
                                             final Path outputPolicyPath) {

    // The paths are stored as given, with no checks.
    this.inputCsvPath = inputCsvPath;
    this.referencePolicyPath = referencePolicyPath;
    this.outputPolicyPath = outputPolicyPath;
  }

  public ReferencePolicyUpdaterConfiguration(final CommandLine line) {
    // Only the output path gets a default. When "o" is omitted it is
    // updated-reference-policy.json, a relative path that resolves against the working directory
    // when used.
    this.outputPolicyPath = CommandLineParsingUtils
        .getCommandLinePath(line, "o", Paths.get("updated-reference-policy.json"), NO_PATHS_ERROR_MESSAGE);
    // The input and reference paths get no default, and both pass the one message that names both
    // kinds of path.
    this.inputCsvPath = CommandLineParsingUtils.getCommandLinePath(line, "i", NO_PATHS_ERROR_MESSAGE);
    this.referencePolicyPath = CommandLineParsingUtils.getCommandLinePath(line, "r", NO_PATHS_ERROR_MESSAGE);
  }

  public Path getInputCsvPath() {
    return inputCsvPath;
  }

  public Path getReferencePolicyPath() {
    return referencePolicyPath;
  }

  public Path getOutputPolicyPath() {
    return outputPolicyPath;
  }
}
