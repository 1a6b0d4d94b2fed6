package com.telralix.nexus.iq.manifests.go.model;

/**
 * A module version as written in go.mod, with its 1-based line and its columns: the start column
 * is 1-based and the end column is exclusive, so the updater rewrites exactly this span.
 */
public class GoVersion
{
  private String value;

  private int lineNumber;

  private int startColumnNumber;

  private int endColumnNumber;

  public String getValue() {
    return value;
  }

  public void setValue(final String value) {
    this.value = value;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public void setLineNumber(final int lineNumber) {
    this.lineNumber = lineNumber;
  }

  public int getStartColumnNumber() {
    return startColumnNumber;
  }

  public void setStartColumnNumber(final int startColumnNumber) {
    this.startColumnNumber = startColumnNumber;
  }

  public int getEndColumnNumber() {
    return endColumnNumber;
  }

  public void setEndColumnNumber(final int endColumnNumber) {
    this.endColumnNumber = endColumnNumber;
  }

  @Override
  public String toString() {
    return "GoVersion{" +
        "value='" + value + '\'' +
        ", lineNumber=" + lineNumber +
        ", startColumnNumber=" + startColumnNumber +
        ", endColumnNumber=" + endColumnNumber +
        '}';
  }
}
