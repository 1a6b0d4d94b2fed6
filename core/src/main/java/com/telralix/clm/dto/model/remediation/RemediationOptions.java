/*
 * Holds the version changes offered for remediation plus one suggested change. Jackson leaves null
 * fields out of the JSON it writes and skips unknown properties when reading.
 */
package com.telralix.clm.dto.model.remediation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemediationOptions {
  private List<RemediationChangeOption> versionChanges; // List of available version changes

  public RemediationOptions(List<RemediationChangeOption> versionChanges){
    this.versionChanges=versionChanges;
  }

  public RemediationOptions() {
    // Starting from an empty list keeps versionChanges non-null on the default path; the list
    // constructors store whatever list they get, null included.
    this.versionChanges = new ArrayList<>();
  }

  public RemediationOptions(List<RemediationChangeOption> versionChanges,RemediationRecommendedChangeOption suggestedVersionChange){
    this.versionChanges=versionChanges;
    this.suggestedVersionChange= suggestedVersionChange;
  }

  // Getter method for versionChanges
  public List<RemediationChangeOption> getVersionChanges() {
    return versionChanges;
  }

  // Setter method for versionChanges
  public void setVersionChanges(List<RemediationChangeOption> versionChanges) {
    this.versionChanges = versionChanges;
  }

  /**
   * Only the two-argument constructor sets this, so otherwise it stays null and is omitted from
   * output.
   */
  private RemediationRecommendedChangeOption suggestedVersionChange;

  public RemediationRecommendedChangeOption getSuggestedVersionChange() {
    return suggestedVersionChange;
  }

}
