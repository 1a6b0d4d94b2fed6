/*
 * Fails fast with a NullPointerException that has no message when any argument is null.
 */
package com.telralix.insight.brain.ltg.updater.utilities;

public class ValidationUtils
{
  public static void checkNullArguments(Object... args) {
    // Checks the arguments in order and stops at the first null; an empty argument list passes.
    for (Object arg : args) {
      if (arg == null) {
        throw new NullPointerException();
      }
    }
  }
}
