/*
 * Data holder with one flag telling whether success metrics are enabled.
 */
package com.telralix.insight.brain.successmetrics;

public class SuccessMetricsConfigurationDTO {
  public boolean enabled;
}
