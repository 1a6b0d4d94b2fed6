package com.telralix.nexus.scm.bitbucket;

import com.telralix.nexus.scm.api.GitApiClient;
import com.telralix.nexus.scm.api.PullRequestInfoProvider;
import com.telralix.nexus.scm.api.model.CodeInsightAnnotation;
import com.telralix.nexus.scm.api.model.CodeInsightReport;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Interface for a client to speak to Bitbucket.
 */
public interface BitbucketApiClient<R extends CodeInsightReport, A extends CodeInsightAnnotation>
        extends GitApiClient, PullRequestInfoProvider {
    /**
     * Creates a new {@link CodeInsightReport}.
     */
    void createCodeInsightReport(
            String commitHash,
            String details,
            BitbucketCodeInsightReportOutcome result,
            BitbucketCodeInsightReportType type,
            String title,
            String reporter,
            URI linkUrl,
            URI logoUrl,
            String key,
            Map<String, Object> data) throws IOException;

    /**
     * @return details about the code insight report.
     */
    R getCodeInsightReport(String commitHash, String reportName) throws IOException;

    /**
     * Deletes the Code Insights report.
     */
    void deleteCodeInsightReport(String commitHash, String reportName) throws IOException;

    /**
     * Associates annotations with a code insight report.
     */
    void createCodeInsightAnnotations(String commitHash, String reportName, List<CodeInsightAnnotation> annotations)
            throws IOException;

    /**
     * Fetches all annotations associated with a code insight report.
     */
    List<A> getCodeInsightAnnotations(String commitHash, String reportName) throws IOException;
}
