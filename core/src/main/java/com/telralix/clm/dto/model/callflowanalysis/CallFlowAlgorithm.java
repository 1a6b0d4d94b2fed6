/*
 * Enum of call flow algorithms; each constant carries a short code string that getName returns.
 */
package com.telralix.clm.dto.model.callflowanalysis;

public enum CallFlowAlgorithm {
  CLASS_HIERARCHY_ANALYSIS("CHA"),
  RAPID_TYPE_ANALYSIS_PLUS("RTA_PLUS");

  private final String name;

  CallFlowAlgorithm(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
