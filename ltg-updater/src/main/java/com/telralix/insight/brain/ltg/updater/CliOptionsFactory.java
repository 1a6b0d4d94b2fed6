/*
 * Defines the short option letters and builds two Apache Commons CLI option sets from shared
 * helper methods. The full set adds the reference-policy and output path options and is the one
 * used for parsing. The public set leaves those two out and is used only for help output. Each
 * helper adds its options to the Options instance passed in, so a builder's result is the union of
 * the helpers it calls.
 */
package com.telralix.insight.brain.ltg.updater;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Builds custom Options objects containing the CLI options for the LicenseThreatGroupUpdater and ReferencePolicyUpdater.
 */
public final class CliOptionsFactory
{
  /**
   * These letters are the short names callers pass to hasOption, so changing one changes both what
   * the parser accepts and what lookups find.
   */
  public static final String SHORT_HELP_OPTION = "h";
  public static final String INPUT_CSV_PATH_OPTION = "i";
  public static final String REFERENCE_POLICY_PATH_OPTION = "r";
  public static final String OUTPUT_POLICY_PATH_OPTION = "o";
  public static final String IQ_SERVER_URL_OPTION = "s";
  public static final String IQ_ADMIN_USER_OPTION = "u";
  public static final String IQ_ADMIN_PASSWORD_OPTION = "p";
  public static final String CLI_SILENT_MODE = "e";
  public static final String CLI_DEFAULT_MODE = "d";
  public static final String CLI_FORCE_REVIEW_MODE = "f";

  /**
   * Holds every option, including -r and -o, so a command line that uses the reference-policy mode
   * parses without error.
   */
  public static Options buildDefaultOptions() {
    Options cliOptions = new Options();

    addSharedOptions(cliOptions);
    addReferencePolicyOptions(cliOptions);
    addLicenseThreatGroupUpdaterOptions(cliOptions);

    return cliOptions;
  }

  /**
   * Omits -r and -o, so help text built from this set does not list them, even though parsing with
   * the full set still accepts them.
   */
  public static Options buildPublicOptions() {
    Options cliOptions = new Options();

    addSharedOptions(cliOptions);
    addLicenseThreatGroupUpdaterOptions(cliOptions);

    return cliOptions;
  }

  /**
   * The input path and help options are added here because both builders call this method.
   */
  private static void addSharedOptions(Options cliOptions) {

    Option inputCsvFilePathOption = new Option(INPUT_CSV_PATH_OPTION, "input", true,
        "Path to CSV file of license to LTG mapping.");

    Option helpOption = new Option(SHORT_HELP_OPTION, "help", false,
        "Prints help message.");

    cliOptions.addOption(helpOption);
    cliOptions.addOption(inputCsvFilePathOption);
  }

  private static void addReferencePolicyOptions(Options cliOptions) {

    Option referencePolicyOption = new Option(REFERENCE_POLICY_PATH_OPTION, "reference-policy", true,
        "Path to existing reference policy.");

    Option outputPolicyFilePathOption = new Option(OUTPUT_POLICY_PATH_OPTION, "output", true,
        "Output path for new reference policy.");

    cliOptions.addOption(referencePolicyOption);
    cliOptions.addOption(outputPolicyFilePathOption);
  }

  /**
   * The -s, -u and -p options each take a value; -e, -d and -f are flags that take no argument.
   */
  private static void addLicenseThreatGroupUpdaterOptions(Options cliOptions) {

    Option iqServerUrlOption = new Option(IQ_SERVER_URL_OPTION, "server", true,
        "Url to Nexus IQ server.");

    Option iqAdminUserOption = new Option(IQ_ADMIN_USER_OPTION, "user", true,
        "Admin username.");

    Option iqAdminPasswordOption = new Option(IQ_ADMIN_PASSWORD_OPTION, "password", true,
        "Admin password.");

    Option silentMode = new Option(CLI_SILENT_MODE, "silent", false,
        "Disable all input and output to the CLI. Automatically selects default choices.");

    Option defaultMode = new Option(CLI_DEFAULT_MODE, "default", false,
        "Select all default choices.");

    Option forceReviewMode = new Option(CLI_FORCE_REVIEW_MODE, "force_review", false,
        "Even if default choices or silent are selected this option will force the review of license changes.");

    cliOptions.addOption(iqServerUrlOption);
    cliOptions.addOption(iqAdminUserOption);
    cliOptions.addOption(iqAdminPasswordOption);
    cliOptions.addOption(silentMode);
    cliOptions.addOption(defaultMode);
    cliOptions.addOption(forceReviewMode);
  }
}
