/*
 * Adapts an SLF4J logger onto the plugin's Eclipse log; InsightLookupCallable gives one to its
 * Digester. Trace and debug are reported as disabled and drop everything. Info, warn and error
 * become Status entries with severity INFO, WARNING or ERROR under the plugin id. Placeholder
 * messages are formatted with SLF4J's MessageFormatter, and the message and any throwable it
 * extracts both go into the log entry.
 */
package com.telralix.insight.ide.eclipse.internal.scan;

import com.telralix.insight.ide.eclipse.Activator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * MarkerIgnoringBase routes the marker variants to these methods and discards the marker.
 */
final class LoggerBridge extends MarkerIgnoringBase
{
  private static final long serialVersionUID = -358163810848145872L;

  /**
   * Taken from the Activator in the constructor, so the plugin must be active when a bridge is
   * created.
   */
  private final ILog log;

  public LoggerBridge() {
    this.log = Activator.getDefault().getLog();
  }

  /**
   * Lets callers skip building trace output; the trace methods discard their input anyway.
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

  /**
   * Lets callers skip building debug output; the debug methods discard their input anyway.
   */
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

  /**
   * Info, warn and error report true, matching the methods below, which always write to the log.
   */
  public boolean isInfoEnabled() {
    return true;
  }

  public void info(final String msg) {
    log(IStatus.INFO, msg, null);
  }

  public void info(final String format, final Object arg) {
    // Each "{}" is replaced in order; for example format("read {} entries", 3) logs "read 3
    // entries".
    log(IStatus.INFO, MessageFormatter.format(format, arg));
  }

  public void info(final String format, final Object arg1, final Object arg2) {
    log(IStatus.INFO, MessageFormatter.format(format, arg1, arg2));
  }

  public void info(final String format, final Object... arguments) {
    // arrayFormat treats a trailing Throwable with no matching placeholder as the exception, and
    // it reaches the log through the tuple.
    log(IStatus.INFO, MessageFormatter.arrayFormat(format, arguments));
  }

  public void info(final String msg, final Throwable t) {
    log(IStatus.INFO, msg, t);
  }

  public boolean isWarnEnabled() {
    return true;
  }

  public void warn(final String msg) {
    log(IStatus.WARNING, msg, null);
  }

  public void warn(final String format, final Object arg) {
    log(IStatus.WARNING, MessageFormatter.format(format, arg));
  }

  public void warn(final String format, final Object arg1, final Object arg2) {
    log(IStatus.WARNING, MessageFormatter.format(format, arg1, arg2));
  }

  public void warn(final String format, final Object... arguments) {
    log(IStatus.WARNING, MessageFormatter.arrayFormat(format, arguments));
  }

  public void warn(final String msg, final Throwable t) {
    log(IStatus.WARNING, msg, t);
  }

  public boolean isErrorEnabled() {
    return true;
  }

  public void error(final String msg) {
    log(IStatus.ERROR, msg, null);
  }

  public void error(final String format, final Object arg) {
    log(IStatus.ERROR, MessageFormatter.format(format, arg));
  }

  public void error(final String format, final Object arg1, final Object arg2) {
    log(IStatus.ERROR, MessageFormatter.format(format, arg1, arg2));
  }

  public void error(final String format, final Object... arguments) {
    log(IStatus.ERROR, MessageFormatter.arrayFormat(format, arguments));
  }

  public void error(final String msg, final Throwable t) {
    log(IStatus.ERROR, msg, t);
  }

  /**
   * Used by the formatted variants; the tuple's throwable may be null.
   */
  private void log(final int severity, final FormattingTuple tuple) {
    log.log(new Status(severity, "com.telralix.clm.ide.eclipse", tuple.getMessage(), tuple.getThrowable()));
  }

  /**
   * Used by the plain-message variants; exception is null when none was given.
   */
  private void log(final int severity, final String message, final Throwable exception) {
    log.log(new Status(severity, "com.telralix.clm.ide.eclipse", message, exception));
  }

}
