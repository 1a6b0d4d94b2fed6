/*
 * Holds one change record: a change type and, for each of the m and o sides, a starting line and a
 * line count. All fields are boxed Integers that stay null until set.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.StringJoiner;

/**
 * DTO for the Azure One Line Diff Response JSON.
 */
public class CharChange
{
  private Integer changeType;

  private Integer mLine;

  private Integer mLinesCount;

  private Integer oLine;

  private Integer oLinesCount;

  public Integer getChangeType() {
    return changeType;
  }

  public void setChangeType(final Integer changeType) {
    this.changeType = changeType;
  }

  /**
   * The lower-case letter after "get" keeps the JavaBeans property name equal to the field name
   * mLine; a getter named getMLine would yield the property "MLine" instead.
   */
  public Integer getmLine() {
    return mLine;
  }

  public void setmLine(final Integer mLine) {
    this.mLine = mLine;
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

  public Integer getoLinesCount() {
    return oLinesCount;
  }

  public void setoLinesCount(final Integer oLinesCount) {
    this.oLinesCount = oLinesCount;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", CharChange.class.getSimpleName() + "[", "]")
        .add("changeType=" + changeType)
        .add("mLine=" + mLine)
        .add("mLinesCount=" + mLinesCount)
        .add("oLine=" + oLine)
        .add("oLinesCount=" + oLinesCount)
        .toString();
  }
}
