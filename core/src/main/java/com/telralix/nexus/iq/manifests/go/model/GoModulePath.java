package com.telralix.nexus.iq.manifests.go.model;

/**
 * A module path as written in go.mod, with its 1-based line and its columns: the start column is
 * 1-based and the end column is exclusive.
 */
public class GoModulePath
{
  private String path;

  private int lineNumber;

  private int startColumnNumber;

  private int endColumnNumber;

  public String getPath() {
    return path;
  }

  public void setPath(final String path) {
    this.path = path;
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
    return "GoModulePath{" +
        "path='" + path + '\'' +
        ", lineNumber=" + lineNumber +
        ", startColumnNumber=" + startColumnNumber +
        ", endColumnNumber=" + endColumnNumber +
        '}';
  }
}
