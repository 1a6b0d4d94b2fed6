/*
 * Holds a line and offset inside a pull request file; the no-argument constructor serves JSON
 * reading and the two-argument one builds positions in code.
 */
package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A position in a file of a pull request: line and offset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AzureCommentPosition
{
  /**
   * Both values are primitives, so a position read from JSON without them reports 0.
   */
  private int line;

  private int offset;

  public AzureCommentPosition() {
  }

  public AzureCommentPosition(final int line, final int offset) {
    this.line = line;
    this.offset = offset;
  }

  public int getLine() {
    return line;
  }

  public int getOffset() {
    return offset;
  }

  @Override
  public String toString() {
    return "AzureCommentPosition[line=" + line + ", offset=" + offset + "]";
  }
}
