/*
 * Describes one item by commit id, path and a folder flag in a mutable bean.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.StringJoiner;

public class ItemContent {
  private String commitId;
  private String path;
  /**
   * Primitive, so it reads false when never set, while the two String fields read null.
   */
  private boolean isFolder;

  public String getCommitId() {
    return commitId;
  }

  public void setCommitId(final String commitId) {
    this.commitId = commitId;
  }

  public String getPath() {
    return path;
  }

  public void setPath(final String path) {
    this.path = path;
  }

  public boolean isFolder() {
    return isFolder;
  }

  public void setIsFolder(final boolean isFolder) {
    this.isFolder = isFolder;
  }

  @Override
  public String toString() {
    // The boolean is quoted like the strings, e.g. isFolder='false'.
    return new StringJoiner(", ", ItemContent.class.getSimpleName() + "[", "]")
        .add("commitId='" + commitId + "'")
        .add("path='" + path + "'")
        .add("isFolder='" + isFolder + "'")
        .toString();
  }
}
