/*
 * Bundles a list of component version details with remediation options as a plain bean. The
 * two-argument constructor and the setters store the given references as they are, so later
 * changes to a passed list show through getAllVersions.
 */
package com.telralix.clm.dto.model.ide;

import com.telralix.clm.dto.model.component.ComponentDetails;
import com.telralix.clm.dto.model.remediation.RemediationOptions;

import java.util.List;

public class ComponentVersionInfo {

  private List<ComponentDetails> allVersions;
  private RemediationOptions remediation;

  /**
   * Leaves both fields null until the setters run.
   */
  public ComponentVersionInfo() {
  }

  public ComponentVersionInfo(List<ComponentDetails> allVersions, RemediationOptions remediation) {
    this.allVersions = allVersions;
    this.remediation = remediation;
  }

  public List<ComponentDetails> getAllVersions() {
    return allVersions;
  }

  public void setAllVersions(List<ComponentDetails> allVersions) {
    this.allVersions = allVersions;
  }

  public RemediationOptions getRemediation() {
    return remediation;
  }

  public void setRemediation(RemediationOptions remediation) {
    this.remediation = remediation;
  }
}
