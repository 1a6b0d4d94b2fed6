/*
 * Holds a report to send to Bitbucket Server; with NON_NULL, unset fields are left out of the
 * JSON. The constructor stores every value except the result as given. The no-argument constructor
 * is for Jackson.
 */
package com.telralix.nexus.scm.bitbucket.dto.v1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.telralix.nexus.scm.api.model.CodeInsightReport;
import com.telralix.nexus.scm.bitbucket.BitbucketCodeInsightReportOutcome;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A Bitbucket Server code insight report. The key addresses it in the URL and is not part of the
 * body; the result is written in the server's spelling (PASS, FAIL).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BitbucketV1CodeInsightReport
    implements CodeInsightReport
{
  /**
   * Never written to or read from JSON; a report read from JSON therefore has a null key.
   */
  @JsonIgnore
  private String key;

  private String details;

  /**
   * A String rather than the outcome enum, so Jackson writes the server's name instead of the enum
   * constant's name.
   */
  private String result;

  private String title;

  private String reporter;

  private URI link;

  private URI logoUrl;

  /**
   * Written out as the list of maps given, with no check on its keys or values.
   */
  private List<Map<String, Object>> data;

  public BitbucketV1CodeInsightReport() {
  }

  public BitbucketV1CodeInsightReport(final String key,
                                      final String details,
                                      final BitbucketCodeInsightReportOutcome result,
                                      final String title,
                                      final String reporter,
                                      final URI link,
                                      final URI logoUrl,
                                      final List<Map<String, Object>> data)
  {
    this.key = key;
    this.details = details;
    // A null outcome stays null, so NON_NULL drops "result"; any other outcome is replaced by what
    // its getV1ApiName returns.
    this.result = result == null ? null : result.getV1ApiName();
    this.title = title;
    this.reporter = reporter;
    this.link = link;
    this.logoUrl = logoUrl;
    this.data = data;
  }

  public String getKey() {
    return key;
  }

  public String getDetails() {
    return details;
  }

  public String getResult() {
    return result;
  }

  public String getTitle() {
    return title;
  }

  public String getReporter() {
    return reporter;
  }

  public URI getLink() {
    return link;
  }

  public URI getLogoUrl() {
    return logoUrl;
  }

  public List<Map<String, Object>> getData() {
    return data;
  }
}
