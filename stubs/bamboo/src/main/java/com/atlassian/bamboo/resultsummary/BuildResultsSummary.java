/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.resultsummary;

/**
 * The stored result of one job.
 */
public interface BuildResultsSummary
    extends ImmutableResultsSummary
{
}
