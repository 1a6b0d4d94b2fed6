package com.telralix.insight.brain.model.legal;

/**
 * Whether an overridden legal part (a copyright, a source link) of a component is shown.
 */
public enum ComponentLegalPartStatus
{
  ENABLED,
  DISABLED
}
