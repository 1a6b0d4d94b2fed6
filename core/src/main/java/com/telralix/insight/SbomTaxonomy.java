package com.telralix.insight;

public final class SbomTaxonomy {

  /*
   * CycloneDX properties.
   */
  public static final String CDX_SONATYPE_SHA1_PROPERTY_NAME = "sonatype:truncated_sha1";

  public static final String CDX_MATCH_STATE_PROPERTY_NAME = "sonatype:match_state";

  public static final String CDX_IDENTIFICATION_SOURCES_PROPERTY_NAME = "sonatype:identification_sources";

  public static final String CDX_MATCH_FILENAMES_PROPERTY_NAME = "sonatype:match_filenames";

  public static final String CDX_ORIGINAL_FILE_PROPERTY_NAME = "sonatype:original_file";

  /*
   * Legacy SPDX/CycloneDX properties.
   */
  public static final String LEGACY_SONATYPE_SHA1_PROPERTY_NAME = "Sonatype truncated SHA1";

  public static final String LEGACY_IDENTIFICATION_SOURCE_PROPERTY_NAME = "Identification Source";

  public static final String LEGACY_MATCH_STATE_PROPERTY_NAME = "Match State";

  /**
   * Private, so the class only holds constants and is never instantiated.
   */
  private SbomTaxonomy() {
    // empty
  }

}
