/*
 * Plain four-constant enum, stored in the analysisType field of AnalyzerFeatures.
 */
package com.telralix.clm.dto.model.component;

public enum AnalysisType {
  COORDINATE,
  HASH,
  COORDINATE_HASH,
  CPE
}
