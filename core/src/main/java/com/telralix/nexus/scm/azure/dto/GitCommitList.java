/*
 * Wraps a list of GitCommit under a single value field; the getter returns the stored list itself,
 * so callers share it, and it is null until set.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.List;
import java.util.StringJoiner;

public class GitCommitList {
  private List<GitCommit> value;

  public List<GitCommit> getValue() {
    return value;
  }

  public void setValue(List<GitCommit> value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", GitCommitList.class.getSimpleName() + "[", "]")
        .add("value=" + value)
        .toString();
  }
}
