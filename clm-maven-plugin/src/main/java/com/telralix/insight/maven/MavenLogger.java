/*
 * Every SLF4J call is forwarded to the wrapped Maven Log. Plain messages pass straight through.
 * Formatted calls are first rendered by SLF4J's MessageFormatter into a FormattingTuple, and a
 * private overload per level hands its message and throwable to the Log. The trace methods call
 * the debug ones, so trace output and its enabled check follow Maven's debug switch. Only the
 * debug path checks the level before formatting; info, warn and error always format and leave any
 * filtering to the Log.
 */
package com.telralix.insight.maven;

import org.apache.maven.plugin.logging.Log;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * SLF4J logger given to the scanner components that writes to the mojo's Maven log. Trace goes to
 * debug; each level is as enabled as Maven's own.
 */
final class MavenLogger
    extends MarkerIgnoringBase
{
  /**
   * Needed because the SLF4J base class is Serializable.
   */
  private static final long serialVersionUID = 2474518251478196262L;

  /**
   * Transient, so serializing the logger skips the Maven Log; every method below depends on the
   * instance the constructor set.
   */
  private final transient Log log;

  MavenLogger(final Log log) {
    this.log = log;
  }

  @Override
  public boolean isTraceEnabled() {
    // Maven has no trace level, so trace counts as enabled exactly when debug is.
    return log.isDebugEnabled();
  }

  @Override
  public void trace(final String msg) {
    // Each trace overload calls the debug overload with the same arguments, so trace messages
    // appear in Maven's debug output.
    debug(msg);
  }

  @Override
  public void trace(final String format, final Object arg) {
    debug(format, arg);
  }

  @Override
  public void trace(final String format, final Object arg1, final Object arg2) {
    debug(format, arg1, arg2);
  }

  @Override
  public void trace(final String format, final Object... arguments) {
    debug(format, arguments);
  }

  @Override
  public void trace(final String msg, final Throwable t) {
    debug(msg, t);
  }

  @Override
  public boolean isDebugEnabled() {
    return log.isDebugEnabled();
  }

  @Override
  public void debug(final String msg) {
    log.debug(msg);
  }

  @Override
  public void debug(final String format, final Object arg) {
    // Skips building the message when debug is off, e.g. debug("Scanning {}", file) costs nothing
    // unless Maven runs with -X.
    if (log.isDebugEnabled()) {
      // If the last argument is a Throwable left over after the {} placeholders, MessageFormatter
      // puts it in the tuple's throwable instead of the text.
      debug(MessageFormatter.format(format, arg));
    }
  }

  @Override
  public void debug(final String format, final Object arg1, final Object arg2) {
    if (log.isDebugEnabled()) {
      debug(MessageFormatter.format(format, arg1, arg2));
    }
  }

  @Override
  public void debug(final String format, final Object... arguments) {
    if (log.isDebugEnabled()) {
      debug(MessageFormatter.arrayFormat(format, arguments));
    }
  }

  @Override
  public void debug(final String msg, final Throwable t) {
    log.debug(msg, t);
  }

  /**
   * Private and typed on FormattingTuple, so it never clashes with the public debug(String)
   * overload; it passes the rendered text and any extracted throwable together.
   */
  private void debug(final FormattingTuple tuple) {
    log.debug(tuple.getMessage(), tuple.getThrowable());
  }

  @Override
  public boolean isInfoEnabled() {
    return log.isInfoEnabled();
  }

  @Override
  public void info(final String msg) {
    log.info(msg);
  }

  @Override
  public void info(final String format, final Object arg) {
    // Formats even when info is off; the Log itself decides whether to print.
    info(MessageFormatter.format(format, arg));
  }

  @Override
  public void info(final String format, final Object arg1, final Object arg2) {
    info(MessageFormatter.format(format, arg1, arg2));
  }

  @Override
  public void info(final String format, final Object... arguments) {
    info(MessageFormatter.arrayFormat(format, arguments));
  }

  @Override
  public void info(final String msg, final Throwable t) {
    log.info(msg, t);
  }

  private void info(final FormattingTuple tuple) {
    log.info(tuple.getMessage(), tuple.getThrowable());
  }

  @Override
  public boolean isWarnEnabled() {
    return log.isWarnEnabled();
  }

  @Override
  public void warn(final String msg) {
    log.warn(msg);
  }

  @Override
  public void warn(final String format, final Object arg) {
    warn(MessageFormatter.format(format, arg));
  }

  @Override
  public void warn(final String format, final Object arg1, final Object arg2) {
    warn(MessageFormatter.format(format, arg1, arg2));
  }

  @Override
  public void warn(final String format, final Object... arguments) {
    warn(MessageFormatter.arrayFormat(format, arguments));
  }

  @Override
  public void warn(final String msg, final Throwable t) {
    log.warn(msg, t);
  }

  private void warn(final FormattingTuple tuple) {
    log.warn(tuple.getMessage(), tuple.getThrowable());
  }

  @Override
  public boolean isErrorEnabled() {
    return log.isErrorEnabled();
  }

  @Override
  public void error(final String msg) {
    log.error(msg);
  }

  @Override
  public void error(final String format, final Object arg) {
    error(MessageFormatter.format(format, arg));
  }

  @Override
  public void error(final String format, final Object arg1, final Object arg2) {
    error(MessageFormatter.format(format, arg1, arg2));
  }

  @Override
  public void error(final String format, final Object... arguments) {
    error(MessageFormatter.arrayFormat(format, arguments));
  }

  @Override
  public void error(final String msg, final Throwable t) {
    log.error(msg, t);
  }

  private void error(final FormattingTuple tuple) {
    log.error(tuple.getMessage(), tuple.getThrowable());
  }
}
