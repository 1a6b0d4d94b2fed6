package com.telralix.insight.brain.ltg.updater.utilities;

import java.util.UUID;

public class UUIDUtils
{
  /**
   * A random UUID as 32 hex digits, without dashes, the form of the ids the server hands out.
   */
  public static String getRandomUUID() {
    return UUID.randomUUID().toString().replace("-", "");
  }
}
