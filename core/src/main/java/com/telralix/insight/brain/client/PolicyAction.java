package com.telralix.insight.brain.client;

/**
 * The outcome of an evaluation for the build, from mildest to strongest.
 */
public enum PolicyAction
{
  NONE,
  WARN,
  FAIL;

  /**
   * The stronger of the two, so folding every alert's action into NONE gives the strongest one.
   */
  public PolicyAction combine(final PolicyAction other) {
    return other != null && other.ordinal() > ordinal() ? other : this;
  }
}
