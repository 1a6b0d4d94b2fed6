/*
 * Plain three-constant enum, stored in the analysisSource field of AnalyzerFeatures.
 */
package com.telralix.clm.dto.model.component;

public enum AnalysisSource {
  SDS,
  THIRD_PARTY,
  PUBLIC
}
