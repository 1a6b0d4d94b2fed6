/*
 * Serializes one annotation with NON_NULL, so a null severity, type, link, path or line is left
 * out of the JSON. The summary is the only text sent; equals and hashCode let the same annotation
 * be found again.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.CodeInsightAnnotation;
import com.telralix.nexus.scm.bitbucket.BitbucketApiClientUtils;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightAnnotationType;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightSeverity;

import java.net.URI;
import java.util.Objects;

/**
 * A Bitbucket Server code insight annotation: message, severity, type, link, path and line. The
 * server has no details text.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BitbucketV1CodeInsightAnnotation
    implements CodeInsightAnnotation
{
  /**
   * The cap, in characters, that the constructor passes to abbreviate together with the label
   * "message".
   */
  private static final int MESSAGE_MAX_LENGTH = 2000;

  /**
   * Pins the JSON name to "message", the same name getSummary uses, so the field and the getter
   * form one property.
   */
  @JsonProperty("message")
  private String message;

  private BitbucketCodeInsightSeverity severity;

  private BitbucketCodeInsightAnnotationType type;

  private URI link;

  private String path;

  private Integer line;

  public BitbucketV1CodeInsightAnnotation() {
  }

  public BitbucketV1CodeInsightAnnotation(final String message,
                                          final BitbucketCodeInsightSeverity severity,
                                          final BitbucketCodeInsightAnnotationType type,
                                          final URI link,
                                          final String path,
                                          final Integer line)
  {
    // Only this constructor sends the message through BitbucketApiClientUtils.abbreviate; Jackson
    // reads through the no-argument constructor, so a message read from JSON is stored as it
    // comes.
    this.message = BitbucketApiClientUtils.abbreviate(message, MESSAGE_MAX_LENGTH, "message");
    this.severity = severity;
    this.type = type;
    this.link = link;
    this.path = path;
    this.line = line;
  }

  /**
   * getSummary is written out under "message"; without the annotation Jackson would name the
   * property "summary".
   */
  @JsonProperty("message")
  @Override
  public String getSummary() {
    return message;
  }

  /**
   * Always returns null, and the ignore keeps any "details" key out of the JSON in both
   * directions.
   */
  @JsonIgnore
  @Override
  public String getDetails() {
    return null;
  }

  @Override
  public BitbucketCodeInsightSeverity getSeverity() {
    return severity;
  }

  @Override
  public BitbucketCodeInsightAnnotationType getType() {
    return type;
  }

  @Override
  public URI getLink() {
    return link;
  }

  @Override
  public String getPath() {
    return path;
  }

  @Override
  public Integer getLine() {
    return line;
  }

  /**
   * Two annotations are equal only when their classes match exactly and all six fields match; the
   * enums are compared by identity, the rest with Objects.equals, so two nulls match.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BitbucketV1CodeInsightAnnotation that = (BitbucketV1CodeInsightAnnotation) o;
    return Objects.equals(message, that.message) && severity == that.severity && type == that.type
        && Objects.equals(link, that.link) && Objects.equals(path, that.path) && Objects.equals(line, that.line);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal annotations land in the same hash
    // bucket.
    return Objects.hash(message, severity, type, link, path, line);
  }
}
