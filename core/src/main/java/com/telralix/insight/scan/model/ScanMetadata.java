package com.telralix.insight.scan.model;

import java.io.Serializable;

/**
 * Source-control data of the scanned workspace: the commit hash and branch of its git repository.
 */
public class ScanMetadata
    implements Serializable
{
  private static final long serialVersionUID = 3811432702766284117L;

  private String commitHash;

  private String branchName;

  public String getCommitHash()
  {
    return commitHash;
  }

  public void setCommitHash( String commitHash )
  {
    this.commitHash = commitHash;
  }

  public String getBranchName()
  {
    return branchName;
  }

  public void setBranchName( String branchName )
  {
    this.branchName = branchName;
  }
}
