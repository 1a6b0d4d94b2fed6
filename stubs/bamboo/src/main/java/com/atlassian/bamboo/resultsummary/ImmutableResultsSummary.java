/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.resultsummary;

import com.atlassian.bamboo.plan.cache.ImmutablePlan;

import java.util.Map;

/**
 * A stored result: the custom data its tasks wrote and the plan it ran.
 */
public interface ImmutableResultsSummary
{
  Map<String, String> getCustomBuildData();

  ImmutablePlan getImmutablePlan();
}
