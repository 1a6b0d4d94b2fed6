package com.telralix.insight.brain.report;

import com.telralix.insight.error.exception.NotFoundException;

import java.io.IOException;

/**
 * A data store for reports PDFs.
 */
public interface ReportDataStore {
    /**
     * Specific method to run after download.
     */
    @FunctionalInterface
    interface DownloadReportPostAction {
        /**
         * The store gets this step as a parameter to downloadReport, so callers or tests can
         * supply their own. It receives the application ID, the downloaded report and a standard
         * string. It may throw IOException, and downloadReport declares the same exception.
         */
        void apply(final String applicationId, final ApplicationReport report, final String standard)
            throws IOException;
    }

    /**
     * Get the application specific report information. If such information did not previously exist, it will be
     * created.
     *
     * @param applicationPublicId application public ID
     * @param reportId            report ID
     * @return application specific report
     */
    ApplicationReport getApplicationReport(final String applicationPublicId, final String reportId);

    /**
     * Get a physical entity representing the provided identifier.
     *
     * @param applicationPublicId application public ID
     * @param reportId            report ID
     * @param version             report version
     * @return physical entity
     * @throws IOException in case of physical entity operations failures
     */
    ReportEntity getReportEntityByName(final String applicationPublicId, final String reportId, final String version)
            throws IOException;

    /**
     * Get the latest PDF report for the application.
     * <p>
     * Returned object may be provisional, and it is the caller's responsibility to check state and ensure all
     * tasks are complete before retrieving the PDF.
     *
     * @param applicationPublicId application ID
     * @param reportId            report ID
     * @return PDF report or may be called to create a new PDF report if none exists
     */
    ReportPdf getReportPdf(final String applicationPublicId, final String reportId);

    /**
     * Performs the actual action of downloading the report and other tasks during download such as updating metrics.
     *
     * @param publicId          application id
     * @param reportId          report id identifying the application report
     * @param reportPostProcess post process to run after report has been downloaded separately supplied to have
     *                          injectability
     * @return Report
     * @throws IOException report download failed for any IO reason.
     */
    ApplicationReport downloadReport(final String publicId, final String reportId,
        final DownloadReportPostAction reportPostProcess) throws IOException, NotFoundException;
}
