/*
 * Holds one read-only security-issue row: severity, problem code, status, summary, a
 * ThreatLevelModel bucket and a Float score. Values are set only through the full constructor.
 * There are no setters, so a no-argument instance keeps every field null.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

public class SecurityIssuesModel
{

  private String severity;
  private String problemCode;
  private String status;
  private String summary;
  private ThreatLevelModel securityThreatLevel;
  /**
   * This is a boxed Float, so it can be null, unlike the int threat levels of the policy and
   * license rows.
   */
  private Float threatLevel;

  public SecurityIssuesModel() {
  }

  public SecurityIssuesModel(final String severity,
                             final String problemCode,
                             final String status,
                             final String summary,
                             final ThreatLevelModel securityThreatLevel,
                             final Float threatLevel) {
    this.severity = severity;
    this.problemCode = problemCode;
    this.status = status;
    this.summary = summary;
    this.securityThreatLevel = securityThreatLevel;
    this.threatLevel = threatLevel;
  }

  public String getSeverity() {
    return severity;
  }

  public String getProblemCode() {
    return problemCode;
  }

  public String getStatus() {
    return status;
  }

  public String getSummary() {
    return summary;
  }

  public ThreatLevelModel getSecurityThreatLevel() {
    return securityThreatLevel;
  }

  public Float getThreatLevel() {
    return threatLevel;
  }

  @Override
  public String toString() {
    // The first entry prints the severity text and the last prints the Float score. Calling name()
    // on securityThreatLevel requires that level to be non-null.
    return "SecurityIssues{"
        + "threatLevel='" + severity + '\''
        + ", problemCode=" + problemCode
        + ", status=" + status
        + ", summary=" + summary
        + ", securityThreatLevel=" + securityThreatLevel.name()
        + ", threatLevel=" + threatLevel
        + '}';
  }
}
