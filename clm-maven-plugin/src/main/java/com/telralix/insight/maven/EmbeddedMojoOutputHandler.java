package com.telralix.insight.maven;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.shared.invoker.InvocationOutputHandler;

/**
 * Filters the output of an embedded Maven build: only lines from this project's clm mojo header up
 * to an end marker reach the logger, regrouped into multi-line messages by level.
 */
public class EmbeddedMojoOutputHandler
    implements InvocationOutputHandler
{
  private final Pattern startMarker;

  private static final Pattern reactorSummaryMarker = Pattern.compile("^\\[INFO] Reactor Summary for ");

  private static final Pattern buildStatusMarker = Pattern.compile("^\\[INFO] BUILD (FAILURE|SUCCESS)");

  private static final Pattern reportLocationMarker = Pattern.compile("^\\[INFO] The detailed report can be viewed at:");

  private static final Pattern attachMarker = Pattern.compile("^\\[INFO] Saved module scan to ");

  private static final Pattern indexMarker = Pattern.compile("^\\[INFO] Saved module information to ");

  private static final Pattern errorMarker = Pattern.compile("^\\[ERROR] Failed to execute goal com.telralix.clm:clm-maven-plugin:");

  private final Log logger;

  private boolean loggingEnabled = false;

  private String type;

  private String message;

  private String lastErrorMessage;

  private final String goal;

  private final boolean testMode;

  EmbeddedMojoOutputHandler(final Log logger, final String goal, final String projectName) {
    this(logger, goal, projectName, false);
  }

  EmbeddedMojoOutputHandler(final Log logger, final String goal, String projectName, boolean testMode) {
    this.logger = logger;
    this.goal = goal;
    this.testMode = testMode;

    // target project shorthand name
    if (projectName != null && projectName.contains(":")) {
      // Keeps the text after the last colon, e.g. "com.example:demo" becomes "demo".
      projectName = projectName.substring(projectName.lastIndexOf(':') + 1);
    }

    // Matches headers such as "[INFO] --- clm:evaluate (default-cli) @ demo".
    this.startMarker = Pattern.compile("^\\[INFO] --- (clm-maven-plugin:|clm:)[^@]+ @ " + projectName);
  }

  public String getLastErrorMessage() {
    return lastErrorMessage;
  }

  @Override
  public void consumeLine(String line) {
    if (testMode) {
      System.out.println("line: " + line);
    }

    // report the embedded mojo failure and skip the line
    Matcher errorMEvaluationMatch = errorMarker.matcher(line);
    // Checked before the logging gate, so a plugin failure is recorded even outside this project's
    // window.
    if (errorMEvaluationMatch.find()) {
      logEmbeddedError(line);
      return;
    }

    // only process lines of our own mojo execution
    if (!loggingEnabled) {
      Matcher plugin03Match = startMarker.matcher(line);
      if (plugin03Match.find()) {
        // begin logging on plugin marker
        loggingEnabled = true;
      }
      return;
    }

    // skip reactor summary and after
    Matcher reactorSummaryMatch = reactorSummaryMarker.matcher(line);
    // Ends the window without forwarding the summary line.
    if (reactorSummaryMatch.find()) {
      loggingEnabled = false;
      return;
    }

    // skip redundant status messages
    Matcher buildStatusMatch = buildStatusMarker.matcher(line);
    if (buildStatusMatch.find()) {
      loggingEnabled = false;
      return;
    }

    // stop after the report location, which is still logged
    Matcher reportLocationMatch = reportLocationMarker.matcher(line);
    // Falls through: the report line is accumulated and, with logging now off, flushed at once.
    if (reportLocationMatch.find()) {
      loggingEnabled = false;
    }

    // the attach goal ends with the saved module scan message
    if ("attach".equals(goal) && attachMarker.matcher(line).find()) {
      loggingEnabled = false;
    }

    // the index goal ends with the saved module information message
    if ("index".equals(goal) && indexMarker.matcher(line).find()) {
      loggingEnabled = false;
    }

    accumulateOrLogLine(line);
  }

  /**
   * A line with a level prefix starts a new message; any other line continues the current one.
   */
  private void accumulateOrLogLine(String line) {
    // make sure continuation lines are added to the correct message type
    if (checkIfMatches(line, "INFO")) {
      return;
    }
    if (checkIfMatches(line, "WARNING")) {
      return;
    }
    if (checkIfMatches(line, "ERROR")) {
      return;
    }
    if (checkIfMatches(line, "FATAL")) {
      return;
    }
    if (checkIfMatches(line, "DEBUG")) {
      return;
    }

    // include continuation on new line
    message = message + '\n' + line;
    maybeLogLastMessage();
  }

  private boolean checkIfMatches(final String line, final String prefix) {
    if (line.startsWith("[" + prefix + "] ")) {
      // this part of the message uses a new type of logging
      logExistingAndStartNewMessage(prefix, line.substring(prefix.length() + 3));
      maybeLogLastMessage();
      return true;
    }
    return false;
  }

  /**
   * FATAL maps to error, DEBUG or any unknown type to debug; passing nulls clears the buffer so it
   * is not logged twice.
   */
  private void logExistingAndStartNewMessage(final String newType, final String newMessage) {
    if (type != null) {
      // log using the same type we detected earlier
      switch (type) {
        case "FATAL":
        case "ERROR":
          logger.error(message);
          break;
        case "WARNING":
          logger.warn(message);
          break;
        case "INFO":
          logger.info(message);
          break;
        default:
          logger.debug(message);
          break;
      }
    }
    // start accumulating message lines with this new type of logging
    type = newType;
    message = newMessage;
  }

  private void maybeLogLastMessage() {
    if (!loggingEnabled && type != null) {
      // plugin processing has ended, so log the mojo's last message
      logExistingAndStartNewMessage(null, null);
    }
  }

  private void logEmbeddedError(String line) {
    // report embedded mojo error
    String message = line.substring(8);
    // trim verbose suffix if present
    int index = message.indexOf(" -> [Help");
    if (index > -1) {
      message = message.substring(0, index);
    }
    logger.info(message);
    // Keeps the text after the last ": ", e.g. "...: Policy failed" gives "Policy failed"; without
    // room after the colon the whole message is kept.
    index = message.lastIndexOf(":");
    if (index > -1 && message.length() > index + 2) {
      lastErrorMessage = message.substring(index + 2);
    } else {
      lastErrorMessage = message;
    }
  }
}
