/*
 * Holds the traits of one analysis. Source, type and the license, identity and security flags are
 * set only through the constructors. Scan client and manifest content type can also be changed
 * later through setters. There are four constructors for different combinations of flags and
 * content type. Any field a constructor omits stays null or false, and toString prints every
 * field.
 */
package com.telralix.clm.dto.model.component;

/**
 * Features of an analysis
 */
public class AnalyzerFeatures {

  private AnalysisSource analysisSource;
  private AnalysisType analysisType;
  private String scanClient;
  private boolean hasLicense;
  private boolean hasIdentity;
  private boolean hasSecurity;
  private String manifestContentType;

  /**
   * Leaves every field null or false, and no setters exist for source, type or the flags, so an
   * instance built this way keeps those unset.
   */
  public AnalyzerFeatures() {}

  public AnalyzerFeatures(
      AnalysisSource analysisSource,
      AnalysisType analysisType,
      String scanClient,
      boolean hasLicense,
      boolean hasIdentity,
      boolean hasSecurity) {
    this.analysisSource = analysisSource;
    this.analysisType = analysisType;
    this.scanClient = scanClient;
    this.hasLicense = hasLicense;
    this.hasIdentity = hasIdentity;
    this.hasSecurity = hasSecurity;
  }

  /**
   * Same assignments as the six-argument constructor, plus the manifest content type.
   */
  public AnalyzerFeatures(
      AnalysisSource analysisSource,
      AnalysisType analysisType,
      String scanClient,
      boolean hasLicense,
      boolean hasIdentity,
      boolean hasSecurity,
      String manifestContentType) {
    this.analysisSource = analysisSource;
    this.analysisType = analysisType;
    this.scanClient = scanClient;
    this.hasLicense = hasLicense;
    this.hasIdentity = hasIdentity;
    this.hasSecurity = hasSecurity;
    this.manifestContentType = manifestContentType;
  }

  /**
   * The three flags stay false and manifestContentType stays null; setManifestContentType can fill
   * in the content type afterwards.
   */
  public AnalyzerFeatures(
      AnalysisSource analysisSource, AnalysisType analysisType, String scanClient) {
    this.analysisSource = analysisSource;
    this.analysisType = analysisType;
    this.scanClient = scanClient;
  }

  /**
   * Sets the content type but leaves all three flags false, so isHasLicense, isHasIdentity and
   * isHasSecurity all report false for this instance.
   */
  public AnalyzerFeatures(
      AnalysisSource analysisSource,
      AnalysisType analysisType,
      String scanClient,
      String manifestContentType) {
    this.analysisSource = analysisSource;
    this.analysisType = analysisType;
    this.scanClient = scanClient;
    this.manifestContentType = manifestContentType;
  }

  public AnalysisSource getAnalysisSource() {
    return analysisSource;
  }

  public AnalysisType getAnalysisType() {
    return analysisType;
  }

  public String getScanClient() {
    return scanClient;
  }

  public boolean isHasLicense() {
    return hasLicense;
  }

  public boolean isHasIdentity() {
    return hasIdentity;
  }

  public boolean isHasSecurity() {
    return hasSecurity;
  }

  public void setScanClient(String scanClient) {
    this.scanClient = scanClient;
  }

  public String getManifestContentType() {
    return this.manifestContentType;
  }

  public void setManifestContentType(String contentType) {
    this.manifestContentType = contentType;
  }

  @Override
  public String toString() {
    return "AnalyzerFeatures{"
        + "analysisSource="
        + analysisSource
        + ", analysisType="
        + analysisType
        + ", scanClient="
        + scanClient
        + ", hasLicense="
        + hasLicense
        + ", hasIdentity="
        + hasIdentity
        + ", hasSecurity="
        + hasSecurity
        + ", manifestContentType="
        + manifestContentType
        + '}';
  }
}
