/*
 * Wraps a list of AzureProject under a single value field; the getter returns the stored list
 * itself and gives null until setValue is called.
 */
package com.telralix.nexus.scm.azure.dto;

import java.util.List;
import java.util.StringJoiner;

public class ProjectList {
  private List<AzureProject> value;

  public List<AzureProject> getValue() {
    return value;
  }

  public void setValue(List<AzureProject> value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", ProjectList.class.getSimpleName() + "[", "]")
        .add("value=" + value)
        .toString();
  }
}
