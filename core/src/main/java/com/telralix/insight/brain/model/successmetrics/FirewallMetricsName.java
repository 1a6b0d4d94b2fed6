package com.telralix.insight.brain.model.successmetrics;

/**
 * Metrics Name that are used for storage into the {@link FirewallMetrics}.
 *
 */
public enum FirewallMetricsName
{
  /**
   * Stored by name, so renaming a constant orphans existing rows.
   */
  SUPPLY_CHAIN_ATTACKS_BLOCKED,

  COMPONENTS_QUARANTINED,

  SAFE_VERSIONS_SELECTED_AUTOMATICALLY,

  NAMESPACE_ATTACKS_BLOCKED,

  COMPONENTS_AUTO_RELEASED,

  WAIVED_COMPONENTS,
}
