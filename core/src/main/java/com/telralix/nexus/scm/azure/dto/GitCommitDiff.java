/*
 * Holds the GitChange entries Azure returns when two branches are compared.
 */
package com.telralix.nexus.scm.azure.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes between two branches.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitCommitDiff
{
  /**
   * Starts empty, so a body without "changes" gives an empty list.
   */
  private List<GitChange> changes = new ArrayList<>();

  public List<GitChange> getChanges() {
    return changes;
  }
}
