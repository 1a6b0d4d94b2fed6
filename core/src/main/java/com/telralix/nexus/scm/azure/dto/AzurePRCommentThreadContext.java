/*
 * Carries the location a pull request comment thread is anchored to: a file path plus start and
 * end positions on a left and a right side. Every field is set on its own through a setter, so any
 * of them may be null, and toString prints whatever is present.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.StringJoiner;

/**
 * DTO for JSON comment thread context.
 */
public class AzurePRCommentThreadContext
{
  private String filePath;

  /**
   * The left pair and the right pair are stored separately; nothing here checks that a start comes
   * before its end or that both ends of a pair are set.
   */
  private AzureCommentPosition leftFileEnd;

  private AzureCommentPosition leftFileStart;

  private AzureCommentPosition rightFileEnd;

  private AzureCommentPosition rightFileStart;

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(final String filePath) {
    this.filePath = filePath;
  }

  public AzureCommentPosition getLeftFileEnd() {
    return leftFileEnd;
  }

  public void setLeftFileEnd(final AzureCommentPosition leftFileEnd) {
    this.leftFileEnd = leftFileEnd;
  }

  public AzureCommentPosition getLeftFileStart() {
    return leftFileStart;
  }

  public void setLeftFileStart(final AzureCommentPosition leftFileStart) {
    this.leftFileStart = leftFileStart;
  }

  public AzureCommentPosition getRightFileEnd() {
    return rightFileEnd;
  }

  public void setRightFileEnd(final AzureCommentPosition rightFileEnd) {
    this.rightFileEnd = rightFileEnd;
  }

  public AzureCommentPosition getRightFileStart() {
    return rightFileStart;
  }

  public void setRightFileStart(final AzureCommentPosition rightFileStart) {
    this.rightFileStart = rightFileStart;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", AzurePRCommentThreadContext.class.getSimpleName() + "[", "]")
        .add("filePath='" + filePath + "'")
        .add("leftFileEnd=" + leftFileEnd)
        .add("leftFileStart=" + leftFileStart)
        .add("rightFileEnd=" + rightFileEnd)
        .add("rightFileStart=" + rightFileStart)
        .toString();
  }
}
