package com.telralix.nexus.iq.manager;

/**
 * Contains the details of the execution that clones or pulls the latest source repository.
 */
public class RepositorySyncResult {

  /**
   * Protected so PullRequestResult can read it directly in its total and toString.
   */
  protected long checkoutTime;

  private String headRef;

  public long getCheckoutTime() {
    return checkoutTime;
  }

  public String getHeadRef() {
    return headRef;
  }

  public void setCheckoutTime(long checkoutTime) {
    this.checkoutTime = checkoutTime;
  }

  public void setHeadRef(String headRef) {
    this.headRef = headRef;
  }
}
