/*
 * Mutable holder of one stage's report URL and four int counts, each with a plain getter and
 * setter and no checks; the counts start at zero and the URL at null.
 */
package com.telralix.clm.dto.model.policy;

/**
 * The latest evaluation of an application at one stage, in counts, with the report's URL (relative
 * to the server as the server sends it).
 */
public class PolicyEvaluationSummary
{
  /**
   * Stored exactly as given; nothing here resolves, checks or normalizes it.
   */
  private String reportUrl;

  /**
   * Set on its own, not computed from the three category counts below; nothing here requires it to
   * equal their sum.
   */
  private int affectedComponentCount;

  private int criticalComponentCount;

  private int severeComponentCount;

  private int moderateComponentCount;

  public String getReportUrl() {
    return reportUrl;
  }

  public void setReportUrl(final String reportUrl) {
    this.reportUrl = reportUrl;
  }

  public int getAffectedComponentCount() {
    return affectedComponentCount;
  }

  public void setAffectedComponentCount(final int affectedComponentCount) {
    this.affectedComponentCount = affectedComponentCount;
  }

  public int getCriticalComponentCount() {
    return criticalComponentCount;
  }

  public void setCriticalComponentCount(final int criticalComponentCount) {
    this.criticalComponentCount = criticalComponentCount;
  }

  public int getSevereComponentCount() {
    return severeComponentCount;
  }

  public void setSevereComponentCount(final int severeComponentCount) {
    this.severeComponentCount = severeComponentCount;
  }

  public int getModerateComponentCount() {
    return moderateComponentCount;
  }

  public void setModerateComponentCount(final int moderateComponentCount) {
    this.moderateComponentCount = moderateComponentCount;
  }
}
