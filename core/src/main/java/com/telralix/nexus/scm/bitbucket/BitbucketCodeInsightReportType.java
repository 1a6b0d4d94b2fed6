/*
 * Kinds of Code Insights report accepted by createCodeInsightReport.
 */
package com.telralix.nexus.scm.bitbucket;

public enum BitbucketCodeInsightReportType {
    SECURITY,
    COVERAGE,
    TEST,
    BUG
}
