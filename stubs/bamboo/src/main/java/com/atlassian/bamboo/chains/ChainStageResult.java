/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.chains;

import com.atlassian.bamboo.resultsummary.BuildResultsSummary;

import java.util.Set;

public interface ChainStageResult
{
  Set<BuildResultsSummary> getBuildResults();
}
