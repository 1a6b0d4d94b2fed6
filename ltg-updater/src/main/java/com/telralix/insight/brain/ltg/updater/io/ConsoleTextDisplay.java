package com.telralix.insight.brain.ltg.updater.io;

import java.io.Console;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The {@link TextDisplay} of the system terminal. The console is null when the process has no
 * terminal; silent mode never reads or prints, so it runs without one.
 */
@Singleton
public class ConsoleTextDisplay implements TextDisplay {

  private final Console console;

  @Inject
  public ConsoleTextDisplay(@Nullable final Console console) {
    this.console = console;
  }

  @Override
  public String readLine(final String prompt) {
    // The prompt is shown as is, so a '%' in a license name is not read as a format.
    return console.readLine("%s", prompt);
  }

  @Override
  public void printf(final String format, final Object... args) {
    console.printf(format, args);
    console.flush();
  }
}
