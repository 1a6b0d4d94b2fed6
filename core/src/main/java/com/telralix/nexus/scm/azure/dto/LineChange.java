/*
 * Carries one line-level change: an integer change type, two sides prefixed m and o that each have
 * a start line, a list of lines and a count, a truncation flag, character-level changes and a
 * nested LineChange. Every field is boxed or a reference, so each stays null until set and callers
 * must check before unboxing. toString prints every field and recurses into the nested lineChange.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.List;
import java.util.StringJoiner;

public class LineChange {

  /**
   * An Integer code, not an enum; this class keeps no mapping from codes to meanings.
   */
  private Integer changeType;
  private Integer mLine;
  private List<String> mLines;
  /**
   * Stored apart from mLines, and nothing here keeps it equal to mLines.size(); the same holds for
   * oLinesCount and oLines.
   */
  private Integer mLinesCount;
  private Integer oLine;
  private List<String> oLines;
  private Integer oLinesCount;
  private Boolean truncatedBefore;
  private List<CharChange> charChange;
  /**
   * Refers to its own type, so instances can nest and toString walks down the chain.
   */
  private LineChange lineChange;

  public Integer getChangeType() {
    return changeType;
  }

  public void setChangeType(Integer changeType) {
    this.changeType = changeType;
  }

  /**
   * Accessor names keep the lowercase m and o right after get or set, e.g. getmLine and setoLines,
   * matching the field names letter for letter.
   */
  public Integer getmLine() {
    return mLine;
  }

  public void setmLine(Integer mLine) {
    this.mLine = mLine;
  }

  public List<String> getmLines() {
    return mLines;
  }

  public void setmLines(List<String> mLines) {
    this.mLines = mLines;
  }

  public Integer getmLinesCount() {
    return mLinesCount;
  }

  public void setmLinesCount(Integer mLinesCount) {
    this.mLinesCount = mLinesCount;
  }

  public Integer getoLine() {
    return oLine;
  }

  public void setoLine(Integer oLine) {
    this.oLine = oLine;
  }

  public List<String> getoLines() {
    return oLines;
  }

  public void setoLines(List<String> oLines) {
    this.oLines = oLines;
  }

  public Integer getoLinesCount() {
    return oLinesCount;
  }

  public void setoLinesCount(Integer oLinesCount) {
    this.oLinesCount = oLinesCount;
  }

  public Boolean getTruncatedBefore() {
    return truncatedBefore;
  }

  public void setTruncatedBefore(Boolean truncatedBefore) {
    this.truncatedBefore = truncatedBefore;
  }

  public List<CharChange> getCharChange() {
    return charChange;
  }

  public void setCharChange(List<CharChange> charChange) {
    this.charChange = charChange;
  }

  public LineChange getLineChange() {
    return lineChange;
  }

  public void setLineChange(LineChange lineChange) {
    this.lineChange = lineChange;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", LineChange.class.getSimpleName() + "[", "]")
        .add("changeType=" + changeType)
        .add("mLine=" + mLine)
        .add("mLines=" + mLines)
        .add("mLinesCount=" + mLinesCount)
        .add("oLine=" + oLine)
        .add("oLines=" + oLines)
        .add("oLinesCount=" + oLinesCount)
        .add("truncatedBefore=" + truncatedBefore)
        .add("charChange=" + charChange)
        .add("lineChange=" + lineChange)
        .toString();
  }
}
