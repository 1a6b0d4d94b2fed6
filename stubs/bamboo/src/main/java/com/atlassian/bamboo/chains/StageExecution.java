/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.chains;

/**
 * The stage a job runs in; the plug-in only receives it.
 */
public interface StageExecution
{
}
