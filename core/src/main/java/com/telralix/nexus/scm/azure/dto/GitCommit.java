/*
 * Pairs a commit id with its author in a mutable bean; both stay null until set, and toString
 * quotes the id but prints the author through GitUser's own toString.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.StringJoiner;

public class GitCommit {
  private String commitId;
  private GitUser author;

  public GitUser getAuthor() {
    return author;
  }

  public void setAuthor(GitUser author) {
    this.author = author;
  }

  public String getCommitId() {
    return commitId;
  }

  public void setCommitId(String commitId) {
    this.commitId = commitId;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", GitCommit.class.getSimpleName() + "[", "]")
        .add("commitId='" + commitId + "'")
        .add("author=" + author)
        .toString();
  }
}
