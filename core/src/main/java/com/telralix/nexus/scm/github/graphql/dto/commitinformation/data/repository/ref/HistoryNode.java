/*
 * One commit in a ref history: its object id and its commit date.
 */
package com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.ref;

import java.util.Date;

public class HistoryNode {
  private String oid;

  private Date committedDate;

  public String getOid() {
    return oid;
  }

  public void setOid(String oid) {
    this.oid = oid;
  }

  public Date getCommittedDate() {
    // Returns a copy because Date is mutable, so callers cannot change the stored value; null
    // stays null.
    return committedDate != null ? new Date(committedDate.getTime()) : null;
  }

  public void setCommittedDate(Date committedDate) {
    // Copies the incoming Date as well, so later changes to the caller's object do not reach this
    // field.
    this.committedDate = committedDate != null ? new Date(committedDate.getTime()) : null;
  }
}
