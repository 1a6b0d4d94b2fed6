/*
 * Collects Code Insights annotations for one repository into a list ready to send. Each
 * withAnnotation call picks the DTO form from the repository URL: the v2 annotation when
 * BitbucketApiClientUtils.isCloudHosted says the URL is cloud hosted, the v1 annotation otherwise.
 * Calls chain and append in call order, and build hands back the accumulated list.
 */
package com.telralix.nexus.scm.bitbucket;

import com.telralix.nexus.scm.api.model.CodeInsightAnnotation;
import com.telralix.nexus.scm.bitbucket.dto.v1.BitbucketV1CodeInsightAnnotation;
import com.telralix.nexus.scm.bitbucket.dto.v2.BitbucketV2CodeInsightAnnotation;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class BitbucketCodeInsightAnnotationRequestBuilder {
    private final String repositoryUrl;

    private final List<CodeInsightAnnotation> annotations = new ArrayList<>();

    public BitbucketCodeInsightAnnotationRequestBuilder(String repositoryUrl) {
        this.repositoryUrl = repositoryUrl;
    }

    public BitbucketCodeInsightAnnotationRequestBuilder withAnnotation(
            String messageOrSummary,
            String details,
            BitbucketCodeInsightSeverity severity,
            BitbucketCodeInsightAnnotationType type,
            URI externalId,
            String path,
            Integer line) {

        if (BitbucketApiClientUtils.isCloudHosted(repositoryUrl)) {
            annotations.add(new BitbucketV2CodeInsightAnnotation(messageOrSummary, details, severity, type, externalId, path, line));
        } else {
            // The v1 annotation constructor takes no details argument, so details is dropped for
            // non-cloud repositories.
            annotations.add(new BitbucketV1CodeInsightAnnotation(messageOrSummary, severity, type, externalId, path, line));
        }

        return this;
    }

    public List<CodeInsightAnnotation> build() {
        // Returns the backing list itself rather than a copy, so later withAnnotation calls also
        // change a list already returned.
        return annotations;
    }
}
