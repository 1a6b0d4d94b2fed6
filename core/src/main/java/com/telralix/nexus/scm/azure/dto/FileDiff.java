/*
 * Groups the diff result for a single file: the changed blocks, the line character blocks, and
 * details of the modified and original file. It only stores what the setters hand it; each field
 * is null until set, and no field is derived from another.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.List;
import java.util.StringJoiner;

/**
 * DTO for the Azure Diff Response JSON.
 */
public class FileDiff
{
  /**
   * Each FileDiffBlock carries its own line numbers and lines, and the list keeps the order it was
   * given in.
   */
  private List<FileDiffBlock> blocks;

  private List<LineCharBlock> lineCharBlocks;

  private DiffFileDetails modifiedFile;

  private DiffFileDetails originalFile;

  public List<FileDiffBlock> getBlocks() {
    return blocks;
  }

  public void setBlocks(final List<FileDiffBlock> blocks) {
    this.blocks = blocks;
  }

  public List<LineCharBlock> getLineCharBlocks() {
    return lineCharBlocks;
  }

  public void setLineCharBlocks(final List<LineCharBlock> lineCharBlocks) {
    this.lineCharBlocks = lineCharBlocks;
  }

  public DiffFileDetails getModifiedFile() {
    return modifiedFile;
  }

  public void setModifiedFile(final DiffFileDetails modifiedFile) {
    this.modifiedFile = modifiedFile;
  }

  public DiffFileDetails getOriginalFile() {
    return originalFile;
  }

  public void setOriginalFile(final DiffFileDetails originalFile) {
    this.originalFile = originalFile;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", FileDiff.class.getSimpleName() + "[", "]")
        .add("blocks=" + blocks)
        .add("lineCharBlocks=" + lineCharBlocks)
        .add("modifiedFile=" + modifiedFile)
        .add("originalFile=" + originalFile)
        .toString();
  }
}
