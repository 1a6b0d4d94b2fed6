/*
 * Holds three flags that are fixed once built, given either directly or read from whether the
 * command line carries the options "e", "d" and "f".
 */
package com.telralix.insight.brain.ltg.updater.configurations;

import org.apache.commons.cli.CommandLine;

/**
 * Class that holds command line options related to the control flow of the application.
 */
public class CliConfiguration {

  private final boolean silentMode;
  private final boolean defaultMode;
  private final boolean forceReview;

  public CliConfiguration(final boolean silentMode, final boolean defaultMode, final boolean forceReview) {
    this.silentMode = silentMode;
    this.defaultMode = defaultMode;
    this.forceReview = forceReview;
  }

  /**
   * Each flag is true only when its option is present; option values are ignored, and an absent
   * option gives false.
   */
  public CliConfiguration(final CommandLine commandLine) {
    this.silentMode = commandLine.hasOption("e");
    this.defaultMode = commandLine.hasOption("d");
    this.forceReview = commandLine.hasOption("f");
  }

  public boolean isSilentMode() {
    return silentMode;
  }

  public boolean isDefaultMode() {
    return defaultMode;
  }

  public boolean isForceReview() {
    return forceReview;
  }
}
