/*
 * Holds one Bitbucket v2 Code Insights annotation for JSON serialization, leaving null fields out
 * of the output and using the property names annotation_type and external_id. The full constructor
 * passes summary and details through a shared helper before storing them. The no-argument
 * constructor leaves every field null except externalId. Each instance gets a fresh random
 * external id, which equals and hashCode leave out.
 */
package com.telralix.nexus.scm.bitbucket.dto.v2;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.telralix.nexus.scm.api.model.CodeInsightAnnotation;
import com.telralix.nexus.scm.bitbucket.BitbucketApiClientUtils;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightAnnotationType;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightSeverity;

import java.net.URI;
import java.util.UUID;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class BitbucketV2CodeInsightAnnotation
        implements CodeInsightAnnotation
{
    private static final int SUMMARY_MAX_LENGTH = 450;

    private static final int DETAILS_MAX_LENGTH = 2000;

    private String summary;

    private String details;

    private BitbucketCodeInsightSeverity severity;

    @JsonProperty("annotation_type")
    private BitbucketCodeInsightAnnotationType type;

    private URI link;

    private String path;

    private Integer line;

    /**
     * Assigned a new random UUID string at construction, so two annotations built from the same
     * values still carry different ids. There is no setter for it.
     */
    @JsonProperty("external_id")
    private String externalId = UUID.randomUUID().toString();

    public BitbucketV2CodeInsightAnnotation() {
    }

    public BitbucketV2CodeInsightAnnotation(
            final String summary,
            final String details,
            final BitbucketCodeInsightSeverity severity,
            final BitbucketCodeInsightAnnotationType type,
            final URI link,
            final String path,
            final Integer line)
    {
        // Summary and details go through abbreviate with their limits (450 and 2000) and the field
        // name. The other arguments are stored unchanged, and null arguments stay null and are
        // then omitted from JSON.
        this.summary = BitbucketApiClientUtils.abbreviate(summary, SUMMARY_MAX_LENGTH, "summary");
        this.details = BitbucketApiClientUtils.abbreviate(details, DETAILS_MAX_LENGTH, "details");
        this.severity = severity;
        this.type = type;
        this.link = link;
        this.path = path;
        this.line = line;
    }

    @Override
    public String getSummary()
    {
        return summary;
    }

    @Override
    public String getDetails()
    {
        return details;
    }

    @Override
    public BitbucketCodeInsightSeverity getSeverity()
    {
        return severity;
    }

    @Override
    public BitbucketCodeInsightAnnotationType getType()
    {
        return type;
    }

    @Override
    public URI getLink()
    {
        return link;
    }

    @Override
    public String getPath()
    {
        return path;
    }

    @Override
    public Integer getLine()
    {
        return line;
    }

    public String getExternalId()
    {
        return externalId;
    }

    /**
     * Unlike equals, the text form includes externalId.
     */
    @Override
    public String toString()
    {
        return "BitbucketV2CodeInsightAnnotation{" +
                "summary='" + summary + '\'' +
                ", details='" + details + '\'' +
                ", severity=" + severity +
                ", type=" + type +
                ", link=" + link +
                ", path='" + path + '\'' +
                ", line=" + line +
                ", externalId='" + externalId + '\'' +
                '}';
    }

    /**
     * Compares content only: summary, details, link, path and line by null-tolerant equality, and
     * the two enums by identity. externalId is left out, so annotations that differ only in id are
     * equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final BitbucketV2CodeInsightAnnotation that = (BitbucketV2CodeInsightAnnotation) o;
        return Objects.equal(summary, that.summary) &&
                Objects.equal(details, that.details) &&
                severity == that.severity &&
                type == that.type &&
                Objects.equal(link, that.link) &&
                Objects.equal(path, that.path) &&
                Objects.equal(line, that.line);
    }

    /**
     * Hashes the same seven fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
      return Objects.hashCode(summary, details, severity, type, link, path, line);
    }
}
