/*
 * Builds AnalyzerFeatures values describing where a component match came from, using a fixed
 * analysis source, match type and three boolean flags per kind of data. Each factory has a shorter
 * overload that passes a null manifest content type. createAnalyzerFeatures picks among the HDS,
 * HDS-without-license and LQA factories from a format string, checking ComponentIdentifier's HDS
 * format set before LqaFormat.
 */
package com.telralix.insight.util;

import com.telralix.clm.dto.model.component.AnalysisSource;
import com.telralix.clm.dto.model.component.AnalysisType;
import com.telralix.clm.dto.model.component.AnalyzerFeatures;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.lqa.LqaFormat;

/**
 * Utilities for creating AnalyzerFeatures
 */
public class MetadataRecorderUtils
{
  /**
   * Private so the class is used only through its static factories.
   */
  private MetadataRecorderUtils() {
    // empty
  }

  public static AnalyzerFeatures fromHds(AnalysisType matchType, String scanClient) {
    return fromHds(matchType, scanClient, null);
  }

  public static AnalyzerFeatures fromHds(AnalysisType matchType, String scanClient, String manifestContentType) {
    // All three boolean flags are true here; the no-license variant differs only in the first flag
    // being false.
    return new AnalyzerFeatures(AnalysisSource.SDS, matchType, scanClient, true, true, true, manifestContentType);
  }

  public static AnalyzerFeatures fromHdsNoLicense(final AnalysisType matchType, final String scanClient) {
    return fromHdsNoLicense(matchType, scanClient, null);
  }

  public static AnalyzerFeatures fromHdsNoLicense(final AnalysisType matchType, final String scanClient, final String manifestContentType) {
    return new AnalyzerFeatures(AnalysisSource.SDS, matchType, scanClient, false, true, true, manifestContentType);
  }

  public static AnalyzerFeatures fromLqa(String scanClient) {
    return fromLqa(scanClient, null);
  }

  public static AnalyzerFeatures fromLqa(String scanClient, String manifestContentType) {
    // Same SDS source as the HDS factories, but fixed to COORDINATE matching with the first two
    // flags false.
    return new AnalyzerFeatures(AnalysisSource.SDS, AnalysisType.COORDINATE, scanClient, false, false, true, manifestContentType);
  }

  public static AnalyzerFeatures fromThirdParty(String scanClient) {
    return fromThirdParty(scanClient, null);
  }

  public static AnalyzerFeatures fromThirdParty(String scanClient, String manifestContentType) {
    // Uses the constructor without the three boolean flags.
    return new AnalyzerFeatures(AnalysisSource.THIRD_PARTY, AnalysisType.COORDINATE, scanClient, manifestContentType);
  }

  public static AnalyzerFeatures fromCpeData(String scanClient) {
    return fromCpeData(scanClient, null);
  }

  public static AnalyzerFeatures fromCpeData(String scanClient, String manifestContentType) {
    // This and fromNeuVectorDbData both use the PUBLIC source with flags false, false, true,
    // differing only in CPE versus COORDINATE match type.
    return new AnalyzerFeatures(AnalysisSource.PUBLIC, AnalysisType.CPE, scanClient, false, false, true, manifestContentType);
  }

  public static AnalyzerFeatures fromNeuVectorDbData(String scanClient, String manifestContentType) {
    return new AnalyzerFeatures(AnalysisSource.PUBLIC, AnalysisType.COORDINATE, scanClient, false, false, true, manifestContentType);
  }

  public static AnalyzerFeatures createAnalyzerFeatures(final String format) {
    // Match type, scan client and manifest content type are all passed as null, so only the format
    // decides the result.
    return createAnalyzerFeatures(null, null, format, null);
  }

  public static AnalyzerFeatures createAnalyzerFeatures(final AnalysisType matchType,
                                                        final String scanClient,
                                                        final String format,
                                                        final String manifestContentType) {

    // The HDS check comes first, so a format that is also an LQA format gets HDS features; a
    // format in neither set yields null, which callers must handle.
    if (ComponentIdentifier.getFormatsSupportedByHds().contains(format)) {
      // Only within the HDS formats does membership in NO_LICENSE_FORMATS switch to the variant
      // with the first flag false.
      if (ComponentIdentifier.NO_LICENSE_FORMATS.contains(format)) {
        return fromHdsNoLicense(matchType, scanClient, manifestContentType);
      }
      else {
        return fromHds(matchType, scanClient, manifestContentType);
      }
    }
    else if (LqaFormat.isLqaFormat(format)) {
      return fromLqa(scanClient, manifestContentType);
    }

    return null;
  }
}
