/*
 * Lists six named data sources as plain constants with no fields or behaviour.
 */
package com.telralix.insight;

public enum IdentityDataSource {
  DATAMART,
  LQA,
  PACKAGE_MANIFEST,
  SONATYPE_IAC,
  CPE,
  SONATYPE_CONTAINER
}
