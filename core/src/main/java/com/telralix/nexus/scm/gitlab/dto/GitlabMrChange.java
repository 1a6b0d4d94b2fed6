/*
 * One changed file of a GitLab merge request, read from JSON: old and new path, the file modes
 * before and after, the diff text and flags for added, renamed or deleted files.
 */
package com.telralix.nexus.scm.gitlab.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One file of a merge request's changes: its paths, modes, kind of change and hunk text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitlabMrChange
{
  @JsonProperty("old_path")
  private String oldPath;

  @JsonProperty("new_path")
  private String newPath;

  /**
   * a_mode and b_mode are the file modes on the old and new side of the change.
   */
  @JsonProperty("a_mode")
  private String aMode;

  @JsonProperty("b_mode")
  private String bMode;

  /**
   * The diff text for this one file only.
   */
  private String diff;

  /**
   * The three flags are primitives, so each reads false when its key is missing.
   */
  @JsonProperty("new_file")
  private boolean newFile;

  @JsonProperty("renamed_file")
  private boolean renamedFile;

  @JsonProperty("deleted_file")
  private boolean deletedFile;

  public String getOldPath() {
    return oldPath;
  }

  public String getNewPath() {
    return newPath;
  }

  public String getAMode() {
    return aMode;
  }

  public String getBMode() {
    return bMode;
  }

  public String getDiff() {
    return diff;
  }

  public boolean isNewFile() {
    return newFile;
  }

  public boolean isRenamedFile() {
    return renamedFile;
  }

  public boolean isDeletedFile() {
    return deletedFile;
  }
}
