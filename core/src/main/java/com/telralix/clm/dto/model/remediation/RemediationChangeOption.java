package com.telralix.clm.dto.model.remediation;

/**
 * Base change option; RemediationRecommendedChangeOption extends it with a golden flag. With the
 * no-arg constructor, both type and data stay null.
 */
public class RemediationChangeOption {
  private String type; // Change option type
  private RemediationChangeAction data; // The data for the change action
  // Constructor for RemediationChangeOption
  public RemediationChangeOption(String type, RemediationChangeAction data) {
    this.type = type;
    this.data = data;
  }
  public RemediationChangeOption() {
  }
  // Getter method for type
  public String getType() {
    return type;
  }

  // Getter method for data
  public RemediationChangeAction getData() {
    return data;
  }
  public void setType(String type) {
    this.type = type;
  }

  public void setData(RemediationChangeAction data) {
    this.data = data;
  }
}
