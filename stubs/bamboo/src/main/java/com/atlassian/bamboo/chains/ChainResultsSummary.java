/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.chains;

import com.atlassian.bamboo.resultsummary.ImmutableResultsSummary;

import java.util.List;

/**
 * The result of a plan run: its stages, each with its jobs' results.
 */
public interface ChainResultsSummary
    extends ImmutableResultsSummary
{
  List<ChainStageResult> getStageResults();
}
