/*
 * Describes one block of a file diff. For each of the m and o sides it holds a start line, the
 * lines themselves and a line count, alongside a change type and flags marking truncation before
 * and after the block. Every field is boxed and null until set.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.List;
import java.util.StringJoiner;

/**
 * DTO for the Azure Diff Response JSON.
 */
public class FileDiffBlock {

  private Integer changeType;

  private Integer mLine;

  private List<String> mLines;

  /**
   * Stored separately from mLines; nothing here keeps it equal to mLines.size(), so a count of 3
   * with a two-element list is accepted.
   */
  private Integer mLinesCount;

  private Integer oLine;

  private List<String> oLines;

  private Integer oLinesCount;

  /**
   * A Boolean, so it can be null as well as true or false. Unboxing a null value into a boolean
   * throws NullPointerException, while Boolean.TRUE.equals treats null as false.
   */
  private Boolean truncatedBefore;

  private Boolean truncatedAfter;

  public Integer getChangeType() {
    return changeType;
  }

  public void setChangeType(final Integer changeType) {
    this.changeType = changeType;
  }

  public Integer getmLine() {
    return mLine;
  }

  public void setmLine(final Integer mLine) {
    this.mLine = mLine;
  }

  /**
   * Returns the stored list itself, so changes made through it show up in this block.
   */
  public List<String> getmLines() {
    return mLines;
  }

  public void setmLines(final List<String> mLines) {
    this.mLines = mLines;
  }

  public Integer getmLinesCount() {
    return mLinesCount;
  }

  public void setmLinesCount(final Integer mLinesCount) {
    this.mLinesCount = mLinesCount;
  }

  public Integer getoLine() {
    return oLine;
  }

  public void setoLine(final Integer oLine) {
    this.oLine = oLine;
  }

  public List<String> getoLines() {
    return oLines;
  }

  public void setoLines(final List<String> oLines) {
    this.oLines = oLines;
  }

  public Integer getoLinesCount() {
    return oLinesCount;
  }

  public void setoLinesCount(final Integer oLinesCount) {
    this.oLinesCount = oLinesCount;
  }

  public Boolean getTruncatedBefore() {
    return truncatedBefore;
  }

  public void setTruncatedBefore(final Boolean truncatedBefore) {
    this.truncatedBefore = truncatedBefore;
  }

  public Boolean getTruncatedAfter() {
    return truncatedAfter;
  }

  public void setTruncatedAfter(final Boolean truncatedAfter) {
    this.truncatedAfter = truncatedAfter;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", FileDiffBlock.class.getSimpleName() + "[", "]")
        .add("changeType=" + changeType)
        .add("mLine=" + mLine)
        .add("mLines=" + mLines)
        .add("mLinesCount=" + mLinesCount)
        .add("oLine=" + oLine)
        .add("oLines=" + oLines)
        .add("oLinesCount=" + oLinesCount)
        .add("truncatedBefore=" + truncatedBefore)
        .add("truncatedAfter=" + truncatedAfter)
        .toString();
  }
}
