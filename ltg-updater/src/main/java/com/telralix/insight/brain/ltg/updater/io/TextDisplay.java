/*
 * Console abstraction that CommandLineInterface relies on for every prompt it reads and every line
 * it prints.
 */
package com.telralix.insight.brain.ltg.updater.io;

public interface TextDisplay {
  String readLine(final String prompt);

  void printf(final String format, final Object... args);
}
