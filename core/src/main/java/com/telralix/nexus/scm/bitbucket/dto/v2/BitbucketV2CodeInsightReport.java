/*
 * Carries a Bitbucket v2 Code Insights report, with snake_case JSON names for report type,
 * timestamps and logo URL. Content fields are fixed by the constructor and read through getters.
 * Only createdOn and updatedOn have setters, and the constructor never fills them. The getters
 * shape the output: result is exposed as its v2 name string and data as a read-only list.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.CodeInsightReport;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightReportOutcome;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightReportType;

import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BitbucketV2CodeInsightReport
        implements CodeInsightReport
{
    private String details;

    private BitbucketCodeInsightReportOutcome result;

    @JsonProperty("report_type")
    private BitbucketCodeInsightReportType reportType;

    private String title;

    private String reporter;

    private URI link;

    private URI logoUrl;

    /**
     * Not set by the constructor. They stay null until setCreatedOn or setUpdatedOn is called or
     * Jackson fills them while reading.
     */
    @JsonProperty("created_on")
    private Date createdOn;

    @JsonProperty("updated_on")
    private Date updatedOn;

    /**
     * The list passed to the constructor is stored without copying, so later changes by the caller
     * show through getData.
     */
    private List<Map<String, Object>> data;

    public BitbucketV2CodeInsightReport() {
    }

    public BitbucketV2CodeInsightReport(
            final String details,
            final BitbucketCodeInsightReportOutcome result,
            final BitbucketCodeInsightReportType reportType,
            final String title,
            final String reporter,
            final URI link,
            final URI logoUrl,
            final List<Map<String, Object>> data)
    {
        this.details = details;
        this.result = result;
        this.reportType = reportType;
        this.title = title;
        this.reporter = reporter;
        this.link = link;
        this.logoUrl = logoUrl;
        this.data = data;
    }

    /**
     * Returns the enum's v2 API name rather than the enum itself, so result must be non-null
     * before this is called.
     */
    public String getResult() {
        return result.getV2ApiName();
    }

    public BitbucketCodeInsightReportType getReportType() {
        return reportType;
    }

    public String getTitle() {
        return title;
    }

    public String getReporter() {
        return reporter;
    }

    public String getDetails() {
        return details;
    }

    public List<Map<String, Object>> getData() {
        // A null list stays null. Otherwise callers get an unmodifiable view that still reflects
        // changes to the stored list.
        return data == null ? null : Collections.unmodifiableList(data);
    }

    /**
     * Puts the property under logo_url, since the field itself carries no JSON name.
     */
    @JsonProperty("logo_url")
    public URI getLogoUrl() {
        return logoUrl;
    }

    public URI getLink() {
        return link;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(final Date createdOn) {
        this.createdOn = createdOn;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(final Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    @Override
    public String toString() {
        return "BitbucketV2CodeInsightReport{" +
               "details='" + details + '\'' +
               ", result=" + result +
               ", reportType=" + reportType +
               ", title='" + title + '\'' +
               ", reporter='" + reporter + '\'' +
               ", link=" + link +
               ", logoUrl=" + logoUrl +
               ", createdOn=" + createdOn +
               ", updatedOn=" + updatedOn +
               ", data=" + data +
               '}';
    }
}
