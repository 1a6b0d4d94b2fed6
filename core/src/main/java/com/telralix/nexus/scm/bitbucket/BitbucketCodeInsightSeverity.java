/*
 * Severity levels that each annotation passed to withAnnotation carries.
 */
package com.telralix.nexus.scm.bitbucket;

public enum BitbucketCodeInsightSeverity {
    LOW,
    MEDIUM,
    HIGH
}
