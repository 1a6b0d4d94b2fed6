package com.telralix.insight.scan.tools.manifests.gradle.model;

import java.util.Objects;

/**
 * An element of a build file that knows where it is written: its first and last line and column
 * (1-based; the last column is the one after the element). The setters return this, so a location
 * can be set in one chained expression.
 */
public abstract class LocationAware
{
  private int lineNumber;

  private int columnNumber;

  private int lastLineNumber;

  private int lastColumnNumber;

  public int getLineNumber() {
    return lineNumber;
  }

  public LocationAware setLineNumber(final int lineNumber) {
    this.lineNumber = lineNumber;
    return this;
  }

  public int getColumnNumber() {
    return columnNumber;
  }

  public LocationAware setColumnNumber(final int columnNumber) {
    this.columnNumber = columnNumber;
    return this;
  }

  public int getLastLineNumber() {
    return lastLineNumber;
  }

  public LocationAware setLastLineNumber(final int lastLineNumber) {
    this.lastLineNumber = lastLineNumber;
    return this;
  }

  public int getLastColumnNumber() {
    return lastColumnNumber;
  }

  public LocationAware setLastColumnNumber(final int lastColumnNumber) {
    this.lastColumnNumber = lastColumnNumber;
    return this;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final LocationAware that = (LocationAware) o;
    return lineNumber == that.lineNumber && columnNumber == that.columnNumber
        && lastLineNumber == that.lastLineNumber && lastColumnNumber == that.lastColumnNumber;
  }

  @Override
  public int hashCode() {
    return Objects.hash(lineNumber, columnNumber, lastLineNumber, lastColumnNumber);
  }
}
