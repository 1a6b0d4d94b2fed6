/*
 * Categories a Code Insights annotation can carry, passed to withAnnotation.
 */
package com.telralix.nexus.scm.bitbucket;

public enum BitbucketCodeInsightAnnotationType {
    VULNERABILITY,
    CODE_SMELL,
    BUG
}
