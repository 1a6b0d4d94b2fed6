/*
 * Marks a change option as recommended by adding an isGolden flag, which defaults to false and is
 * set by the three-argument constructor or setIsGolden.
 */
package com.telralix.clm.dto.model.remediation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemediationRecommendedChangeOption extends RemediationChangeOption {

  private boolean isGolden=false;

  public RemediationRecommendedChangeOption() {
    super();
  }

  public RemediationRecommendedChangeOption(String type, RemediationChangeAction data, boolean isGolden) {
    super(type, data);
    this.isGolden = isGolden;
  }

  /**
   * The getIsGolden and setIsGolden pair names the JSON property isGolden.
   */
  public boolean getIsGolden() {
    return isGolden;
  }

  public void setIsGolden(boolean isGolden) {
    this.isGolden = isGolden;
  }
}
