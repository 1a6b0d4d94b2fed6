/*
 * Describes one commit by its id, URL, committer and author. AzurePullRequest calls getCommitId on
 * its last merge source and target commits to answer the head and base commit hashes.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.StringJoiner;

public class CommitDetails {

  /**
   * When this is null, AzurePullRequest's hash getters also return null.
   */
  private String commitId;

  private String url;

  private GitUser committer;

  private GitUser author;

  public String getCommitId() {
    return commitId;
  }

  public void setCommitId(final String commitId) {
    this.commitId = commitId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  public GitUser getCommitter() {
    return committer;
  }

  public void setCommitter(final GitUser committer) {
    this.committer = committer;
  }

  public GitUser getAuthor() {
    return author;
  }

  public void setAuthor(final GitUser author) {
    this.author = author;
  }

  @Override
  public String toString() {
    // Each value is wrapped in quotes, so a null field prints as 'null' with the quotes.
    return new StringJoiner(", ", CommitDetails.class.getSimpleName() + "[", "]")
        .add("commitId='" + commitId + "'")
        .add("url='" + url + "'")
        .add("committer='" + committer + "'")
        .add("author='" + author + "'")
        .toString();
  }
}
