/*
 * Describes one candidate source line, made of file path, line number and line text, together with
 * a rank. Its natural order puts the lowest rank first when a list is sorted.
 */
package com.telralix.nexus.iq.location.dto;

import java.util.Comparator;
import java.util.Objects;

public class RankedSourceLocation implements Comparable<RankedSourceLocation> {

  private String filePath;

  private int lineNumber;

  private String lineContent;

  private int rank;

  public RankedSourceLocation(String filePath, int lineNumber, String lineContent, int rank) {
    this.filePath = filePath;
    this.lineNumber = lineNumber;
    this.lineContent = lineContent;
    this.rank = rank;
  }

  public String getFilePath() {
    return filePath;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public String getLineContent() {
    return lineContent;
  }

  public int getRank() {
    return rank;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RankedSourceLocation that = (RankedSourceLocation) o;
    // Equality compares all four fields, while hashCode leaves out lineContent. The two still
    // agree, because equal objects always share path, line and rank.
    return lineNumber == that.lineNumber &&
        lineContent.equals(that.lineContent) && rank == that.rank &&
        filePath.equals(that.filePath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(filePath, lineNumber, rank);
  }

  private static final Comparator<RankedSourceLocation> COMPARATOR = Comparator.comparing(RankedSourceLocation::getRank)
      .thenComparing(RankedSourceLocation::getFilePath)
      .thenComparing(RankedSourceLocation::getLineNumber);

  @Override
  public int compareTo(RankedSourceLocation other) {
    return COMPARATOR.compare(this, other);
  }

  @Override
  public String toString() {
    return new StringBuilder("RankedSourceLocation{")
        .append("filePath='").append(filePath).append('\'')
        .append(", lineNumber=").append(lineNumber)
        .append(", rank=").append(rank)
        .append(", lineContent=").append(lineContent)
        .append('}')
        .toString();
  }
}
