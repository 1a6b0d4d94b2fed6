/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.plan.cache;

import com.atlassian.bamboo.build.BuildDefinition;

public interface ImmutablePlan
{
  BuildDefinition getBuildDefinition();
}
