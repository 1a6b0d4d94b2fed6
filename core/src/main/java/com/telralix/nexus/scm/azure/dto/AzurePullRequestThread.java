/*
 * Models a pull request comment thread: its author, status, list of comments and the file context
 * it is anchored to. The constructor sets the status to "active", so a new thread carries that
 * value unless setStatus replaces it. The other fields stay null until set.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.List;
import java.util.StringJoiner;

public class AzurePullRequestThread
{
  private AzureAuthor author;
  private String status;
  /**
   * Null until set; setComments stores the list reference it is given, not a copy.
   */
  private List<AzurePullRequestThreadComment> comments;
  private AzurePRCommentThreadContext threadContext;

  public AzurePullRequestThread() {
    status = "active";
  }

  public AzureAuthor getAuthor() {
    return author;
  }

  public void setAuthor(final AzureAuthor author) {
    this.author = author;
  }

  public List<AzurePullRequestThreadComment> getComments() {
    return comments;
  }

  public void setComments(final List<AzurePullRequestThreadComment> comments) {
    this.comments = comments;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(final String status) {
    this.status = status;
  }

  public AzurePRCommentThreadContext getThreadContext() {
    return threadContext;
  }

  public void setThreadContext(final AzurePRCommentThreadContext threadContext) {
    this.threadContext = threadContext;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", AzurePullRequestThread.class.getSimpleName() + "[", "]")
        .add("author=" + author)
        .add("status='" + status + "'")
        .add("comments=" + comments)
        .add("threadContext=" + threadContext)
        .toString();
  }
}
