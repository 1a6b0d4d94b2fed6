/*
 * Adapts SLF4J Logger calls to the Bamboo BuildLogger held in a final field. The level checks
 * return constants, so callers that test them skip trace and debug work. Single-string info, warn
 * and error calls write straight to the build logger. The format, argument and throwable overloads
 * first build a FormattingTuple with SLF4J's MessageFormatter and pass it to the private log
 * method, whose flag chooses the error log or the ordinary build log. Warn output uses the same
 * build log entry call as info, so the two levels look alike in the log.
 */
package com.telralix.clm.ci.bamboo.buildlog;

import com.atlassian.bamboo.build.logger.BuildLogger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * SLF4J logger given to the scanner and the clients that writes to the job's build log. Trace and
 * debug are dropped, info and warn become build log entries, and error becomes an error log entry.
 */
public class BuildLogBridge
    extends MarkerIgnoringBase
{
  private static final long serialVersionUID = 4165227467950410742L;

  /**
   * Marked transient because the SLF4J base class is serializable. Every info, warn and error
   * overload dereferences this field, and the constructor accepts null without checking.
   */
  private final transient BuildLogger buildLogger;

  public BuildLogBridge(final BuildLogger buildLogger) {
    this.buildLogger = buildLogger;
  }

  /**
   * Reporting trace and debug as disabled lets callers that check skip building those messages.
   */
  public boolean isTraceEnabled() {
    return false;
  }

  public void trace(final String msg) {
  }

  public void trace(final String format, final Object arg) {
  }

  public void trace(final String format, final Object arg1, final Object arg2) {
  }

  public void trace(final String format, final Object... arguments) {
  }

  public void trace(final String msg, final Throwable t) {
  }

  public boolean isDebugEnabled() {
    return false;
  }

  public void debug(final String msg) {
  }

  public void debug(final String format, final Object arg) {
  }

  public void debug(final String format, final Object arg1, final Object arg2) {
  }

  public void debug(final String format, final Object... arguments) {
  }

  public void debug(final String msg, final Throwable t) {
  }

  public boolean isInfoEnabled() {
    return true;
  }

  public void info(final String msg) {
    // This bypasses MessageFormatter, so a literal "{}" in msg is written unchanged.
    buildLogger.addBuildLogEntry(msg);
  }

  public void info(final String format, final Object arg) {
    // For example, info("Found {} files", 3) logs "Found 3 files".
    log(MessageFormatter.format(format, arg), false);
  }

  public void info(final String format, final Object arg1, final Object arg2) {
    log(MessageFormatter.format(format, arg1, arg2), false);
  }

  public void info(final String format, final Object... arguments) {
    // A trailing Throwable left over after the placeholders are filled is split off as the tuple's
    // throwable. For example, ("Done {}", 5, ex) gives message "Done 5" and throwable ex.
    log(MessageFormatter.arrayFormat(format, arguments), false);
  }

  public void info(final String msg, final Throwable t) {
    // With null arguments the tuple carries msg as it is, and its braces are not formatted.
    log(new FormattingTuple(msg, null, t), false);
  }

  public boolean isWarnEnabled() {
    return true;
  }

  public void warn(final String msg) {
    buildLogger.addBuildLogEntry(msg);
  }

  public void warn(final String format, final Object arg) {
    log(MessageFormatter.format(format, arg), false);
  }

  public void warn(final String format, final Object arg1, final Object arg2) {
    log(MessageFormatter.format(format, arg1, arg2), false);
  }

  public void warn(final String format, final Object... arguments) {
    log(MessageFormatter.arrayFormat(format, arguments), false);
  }

  public void warn(final String msg, final Throwable t) {
    log(new FormattingTuple(msg, null, t), false);
  }

  public boolean isErrorEnabled() {
    return true;
  }

  public void error(final String msg) {
    buildLogger.addErrorLogEntry(msg);
  }

  public void error(final String format, final Object arg) {
    log(MessageFormatter.format(format, arg), true);
  }

  public void error(final String format, final Object arg1, final Object arg2) {
    log(MessageFormatter.format(format, arg1, arg2), true);
  }

  public void error(final String format, final Object... arguments) {
    log(MessageFormatter.arrayFormat(format, arguments), true);
  }

  public void error(final String msg, final Throwable t) {
    log(new FormattingTuple(msg, null, t), true);
  }

  /**
   * The formatted message goes to the build log, with the throwable MessageFormatter extracted, if
   * any; without an error its message is appended to the entry.
   */
  private void log(final FormattingTuple tuple, final boolean error) {
    Throwable throwable = tuple.getThrowable();
    if (error) {
      buildLogger.addErrorLogEntry(tuple.getMessage(), throwable);
    }
    else {
      // Only the throwable's toString is kept, not its stack trace. For example, "Upload failed"
      // with IOException("timeout") becomes "Upload failed: java.io.IOException: timeout".
      buildLogger.addBuildLogEntry(throwable == null ? tuple.getMessage() : tuple.getMessage() + ": " + throwable);
    }
  }
}
