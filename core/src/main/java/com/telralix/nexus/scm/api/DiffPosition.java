package com.telralix.nexus.scm.api;

/**
 * A commentable line of a pull request's diff: the file, the line's position in the diff, its line
 * numbers before and after the change, and the commits the diff lies between.
 */
public class DiffPosition
{
  private final String filePath;

  private final int diffPosition;

  /**
   * 0 when the line has no old-side number (an added line).
   */
  private final int oldLineNumber;

  private final int newLineNumber;

  private final String lineContent;

  private final int rank;

  private String baseCommitHash;

  private String headCommitHash;

  private String startCommitHash;

  public DiffPosition(final String filePath,
                      final int diffPosition,
                      final int oldLineNumber,
                      final int newLineNumber,
                      final String lineContent,
                      final int rank)
  {
    this.filePath = filePath;
    this.diffPosition = diffPosition;
    this.oldLineNumber = oldLineNumber;
    this.newLineNumber = newLineNumber;
    this.lineContent = lineContent;
    this.rank = rank;
  }

  public String getFilePath() {
    return filePath;
  }

  public int getDiffPosition() {
    return diffPosition;
  }

  public int getOldLineNumber() {
    return oldLineNumber;
  }

  public boolean hasOldLineNumber() {
    return oldLineNumber > 0;
  }

  public int getNewLineNumber() {
    return newLineNumber;
  }

  public String getLineContent() {
    return lineContent;
  }

  public int getRank() {
    return rank;
  }

  public String getBaseCommitHash() {
    return baseCommitHash;
  }

  public void setBaseCommitHash(final String baseCommitHash) {
    this.baseCommitHash = baseCommitHash;
  }

  public String getHeadCommitHash() {
    return headCommitHash;
  }

  public void setHeadCommitHash(final String headCommitHash) {
    this.headCommitHash = headCommitHash;
  }

  public String getStartCommitHash() {
    return startCommitHash;
  }

  public void setStartCommitHash(final String startCommitHash) {
    this.startCommitHash = startCommitHash;
  }
}
