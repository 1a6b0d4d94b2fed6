/*
 * Holds one commit's hash and committed date. The no-argument constructor and setters let it be
 * filled field by field; the two-argument one sets both at once.
 */
package com.telralix.nexus.scm.api.model;

import java.util.Date;

/**
 * A commit of a branch's history: its hash and when it was committed.
 */
public class Commit
{
  private String hash;

  /**
   * The Date is stored and returned as given, not copied.
   */
  private Date committedDate;

  public Commit() {
  }

  public Commit(final String hash, final Date committedDate) {
    this.hash = hash;
    this.committedDate = committedDate;
  }

  public String getHash() {
    return hash;
  }

  public void setHash(final String hash) {
    this.hash = hash;
  }

  public Date getCommittedDate() {
    return committedDate;
  }

  public void setCommittedDate(final Date committedDate) {
    this.committedDate = committedDate;
  }

  @Override
  public String toString() {
    return "Commit[hash=" + hash + ", committedDate=" + committedDate + "]";
  }
}
