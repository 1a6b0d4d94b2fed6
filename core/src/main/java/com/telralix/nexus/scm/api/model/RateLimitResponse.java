package com.telralix.nexus.scm.api.model;

/**
 * The rate limit of one category of calls: the allowance, what is left and when it resets.
 */
public interface RateLimitResponse
{
  String getCategory();

  int getLimit();

  int getRemaining();

  int getUsed();

  /**
   * @return the reset time in epoch seconds.
   */
  long getReset();
}
