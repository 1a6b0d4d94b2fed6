/*
 * Gathers the input CSV path and the IQ server URL, admin user and admin password, either from
 * explicit values or from the command line options "i", "s", "p" and "u". All fields are final, so
 * the values cannot change after construction. Both constructors use the same two error messages:
 * one for a missing input path and one shared by the three server values.
 */
package com.telralix.insight.brain.ltg.updater.configurations;

import com.telralix.insight.brain.ltg.updater.utilities.CommandLineParsingUtils;

import java.nio.file.Path;

import org.apache.commons.cli.CommandLine;

public class LicenseThreatGroupUpdaterConfiguration {

  private static final String NO_INPUT_FILE_ERROR_MESSAGE =
      "Unable to configure License Threat Group Updater without paths for the license updates.";

  private static final String NO_IQ_SERVER_CONFIGURATION_ERROR_MESSAGE =
      "Unable to configure License Threat Group Updater without IQ server url, admin username, or admin password.";

  private final Path inputCsvPath;
  private final String iqServerUrl;
  private final String adminPassword;
  private final String adminUser;

  public LicenseThreatGroupUpdaterConfiguration(final Path inputCsvPath,
                                                final String iqServerUrl,
                                                final String adminPassword,
                                                final String adminUser) {
    // The path is checked before the server values, so when both are null the error reports the
    // missing input path.
    if (inputCsvPath == null) {
      throw new IllegalArgumentException(NO_INPUT_FILE_ERROR_MESSAGE);
    }

    // One message covers all three server values, so the error does not say which of them is null.
    if (iqServerUrl == null || adminPassword == null || adminUser == null) {
      throw new IllegalArgumentException(NO_IQ_SERVER_CONFIGURATION_ERROR_MESSAGE);
    }

    this.inputCsvPath = inputCsvPath;
    this.iqServerUrl = iqServerUrl;
    this.adminPassword = adminPassword;
    this.adminUser = adminUser;
  }

  /**
   * The lookups run in the order i, s, p, u, and each one passes CommandLineParsingUtils the
   * message that matches its value.
   */
  public LicenseThreatGroupUpdaterConfiguration(final CommandLine line) {
    this.inputCsvPath = CommandLineParsingUtils.getCommandLinePath(line, "i", NO_INPUT_FILE_ERROR_MESSAGE);
    this.iqServerUrl =
        CommandLineParsingUtils.getCommandLineValue(line, "s", NO_IQ_SERVER_CONFIGURATION_ERROR_MESSAGE);
    this.adminPassword =
        CommandLineParsingUtils.getCommandLineValue(line, "p", NO_IQ_SERVER_CONFIGURATION_ERROR_MESSAGE);
    this.adminUser = CommandLineParsingUtils.getCommandLineValue(line, "u", NO_IQ_SERVER_CONFIGURATION_ERROR_MESSAGE);
  }

  public Path getInputCsvPath() {
    return inputCsvPath;
  }

  public String getIqServerUrl() {
    return iqServerUrl;
  }

  public String getAdminPassword() {
    return adminPassword;
  }

  public String getAdminUser() {
    return adminUser;
  }
}
