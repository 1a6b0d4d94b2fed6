/*
 * Binds a GitLab commit's id and committed_date JSON keys to hash and committedDate, and turns
 * them into the shared Commit model through toCommit.
 */
package com.telralix.nexus.scm.gitlab.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.nexus.scm.api.model.Commit;

import java.util.Date;

public class GitlabCommit
{
  @JsonProperty("id")
  private String hash;

  @JsonProperty("committed_date")
  private Date committedDate;

  public void setHash(final String hash) {
    this.hash = hash;
  }

  public String getHash() {
    return hash;
  }

  public void setCommittedDate(final Date committedDate) {
    this.committedDate = committedDate;
  }

  public Date getCommittedDate() {
    return committedDate;
  }

  /**
   * Uses the current field values, so either may be null if its key was absent.
   */
  public Commit toCommit() {
    return new Commit(hash, committedDate);
  }
}
