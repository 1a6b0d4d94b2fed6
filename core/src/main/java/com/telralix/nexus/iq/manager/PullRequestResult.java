package com.telralix.nexus.iq.manager;

/**
 * Contains the details of the execution that clones or pulls the latest source repository, creates a new pull request
 * branch and applies all necessary remediation changes, and then raises a new pull request on the hosted Git
 * repository.
 */
public class PullRequestResult extends RepositorySyncResult {

  /**
   * All times are milliseconds as recorded by PullRequestExecutor. A phase that never ran stays 0.
   */
  private long remediationTime;

  private long pushTime;

  private long pullRequestCreationTime;

  private String pullRequestUrl;

  /**
   * Stays false on the no-change early return and on any exception. Only the end of a full run
   * sets it to true.
   */
  private boolean successful = false;

  public long getRemediationTime() {
    return remediationTime;
  }

  public void setRemediationTime(long remediationTime) {
    this.remediationTime = remediationTime;
  }

  public long getPushTime() {
    return pushTime;
  }

  public void setPushTime(long pushTime) {
    this.pushTime = pushTime;
  }

  public long getPullRequestCreationTime() {
    return pullRequestCreationTime;
  }

  public void setPullRequestCreationTime(long pullRequestCreationTime) {
    this.pullRequestCreationTime = pullRequestCreationTime;
  }

  public String getPullRequestUrl() {
    return pullRequestUrl;
  }

  public void setPullRequestUrl(String pullRequestUrl) {
    this.pullRequestUrl = pullRequestUrl;
  }

  public boolean isSuccessful() {
    return successful;
  }

  public void setSuccessful(boolean successful) {
    this.successful = successful;
  }

  /**
   * Sum of the phase times. For example, checkout 1200 + remediation 300 + push 800 + creation 400
   * = 2700 ms.
   */
  public long getTotalTime() {
    return checkoutTime + remediationTime + pushTime + pullRequestCreationTime;
  }

  @Override
  public String toString() {
    return new StringBuilder("PullRequestResult{")
        .append("checkoutTime=").append(checkoutTime)
        .append(", remediationTime=").append(remediationTime)
        .append(", pushTime=").append(pushTime)
        .append(", pullRequestCreationTime=").append(pullRequestCreationTime)
        .append(", pullRequestUrl='").append(pullRequestUrl).append('\'')
        .append(", totalTime='").append(getTotalTime()).append('\'')
        .append(", successful=").append(successful)
        .append('}')
        .toString();
  }
}
