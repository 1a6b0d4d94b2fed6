/*
 * Declares Bitbucket's capabilities as fixed answers: a constant feature list plus flags that
 * never vary by host. The hostUrl arguments are accepted to satisfy SourceControlManagerFeatures
 * but are not read.
 */
package com.telralix.nexus.scm.bitbucket;

import com.google.common.collect.ImmutableList;
import com.telralix.nexus.scm.SourceControlFeature;
import com.telralix.nexus.scm.SourceControlManagerFeatures;

import java.util.List;

import static com.telralix.nexus.scm.SourceControlFeature.CODE_INSIGHTS;
import static com.telralix.nexus.scm.SourceControlFeature.PULL_REQUESTS;
import static com.telralix.nexus.scm.SourceControlFeature.PULL_REQUEST_COMMENTING;
import static com.telralix.nexus.scm.SourceControlFeature.PULL_REQUEST_LINE_COMMENTING;
import static com.telralix.nexus.scm.SourceControlFeature.STATUS_CHECKS;

/**
 * Bitbucket SCM features.
 */
public class BitbucketFeatures implements SourceControlManagerFeatures {

    /**
     * A Guava ImmutableList, so getFeatures can return this one shared instance while callers
     * cannot add or remove features.
     */
    private static final List<SourceControlFeature> FEATURES = ImmutableList.of(
            STATUS_CHECKS,
            PULL_REQUESTS,
            PULL_REQUEST_COMMENTING,
            PULL_REQUEST_LINE_COMMENTING,
            CODE_INSIGHTS
    );

    @Override
    public List<SourceControlFeature> getFeatures() {
        return FEATURES;
    }

    @Override
    public boolean isScmSecured(final String hostUrl) {
        // False for every host, whatever hostUrl is passed.
        return false;
    }

    @Override
    public boolean requiresUsername() {
        // Always true, so callers are told a username is needed alongside the token.
        return true;
    }

    @Override
    public boolean supportsEmbeddedHtmlInMarkdown(final String hostUrl) {
        // False for every host, so callers must not rely on HTML embedded in markdown rendering.
        return false;
    }
}
