/*
 * Holds the call-graph settings: the construction algorithm, include patterns, the entry-point
 * strategy and namespaces.
 */
package com.telralix.clm.ci.bamboo.callflow;

import javax.annotation.Nullable;

public class CallflowConfig
{
  /**
   * Call graph construction algorithms.
   */
  public enum Algorithm
  {
    /**
     * Class Hierarchy Analysis.
     */
    CHA,

    /**
     * Rapid Type Analysis.
     */
    RTA,

    /**
     * Enhanced Rapid Type Analysis.
     */
    RTA_PLUS
  }

  Algorithm algorithm;

  String[] includes;

  EntrypointStrategy entrypointStrategy;

  String[] namespaces;

  public CallflowConfig(Algorithm algorithm,
                        String[] includes,
                        EntrypointStrategy entrypointStrategy,
                        @Nullable String[] namespaces) {
    this.algorithm = algorithm;
    // A null include or namespace array becomes an empty array, so readers need no null check. A
    // given array is stored as it is, and the algorithm and strategy may remain null.
    this.includes = includes != null ? includes : new String[] {};
    this.entrypointStrategy = entrypointStrategy;
    this.namespaces = namespaces != null ? namespaces : new String[] {};
  }
}
