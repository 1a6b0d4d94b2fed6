package com.telralix.insight.brain.model.thirdpartyscans;

/**
 * Status of third-party SBOM metadata.
 */
public enum ThirdPartySbomMetadataStatus {
  /**
   * Declaration order fixes ordinal(), so reordering changes any ordinal-based value.
   */
  PENDING,
  ACTIVE
}
