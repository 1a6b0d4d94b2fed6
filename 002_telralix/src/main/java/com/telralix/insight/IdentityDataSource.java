package com.telralix.insight;

/**
 * Declares which data sources were used to determine the component
 * identity.
 */
public enum IdentityDataSource {
  /**
   * Declaration order fixes ordinal() values and the enum's natural ordering.
   */
  DATAMART, 
  LQA,
  PACKAGE_MANIFEST,
  SONATYPE_IAC,
  CPE
}
