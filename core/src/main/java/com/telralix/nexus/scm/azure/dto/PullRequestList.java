/*
 * Wraps a list of AzurePullRequest under a single value field; the getter returns the stored list
 * itself, so callers share it, and null until set.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.List;
import java.util.StringJoiner;

public class PullRequestList {
  private List<AzurePullRequest> value;

  public List<AzurePullRequest> getValue() {
    return value;
  }

  public void setValue(List<AzurePullRequest> value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", PullRequestList.class.getSimpleName() + "[", "]")
        .add("value=" + value)
        .toString();
  }
}
