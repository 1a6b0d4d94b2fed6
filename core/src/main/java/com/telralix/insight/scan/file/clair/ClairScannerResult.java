/*
 * Holds one Clair scan result as Gson reads it from JSON: the scanned image name and the set of
 * vulnerabilities found, with plain getters and setters.
 */
package com.telralix.insight.scan.file.clair;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class ClairScannerResult {

  @SerializedName("image")
  private String image;

  /**
   * Gson leaves this null when the JSON has no such key, and being a Set it keeps one entry per
   * equal ClairScannerVulnerability.
   */
  @SerializedName("vulnerabilities")
  private Set<ClairScannerVulnerability> vulnerabilities;

  public String getImage() {
    return image;
  }

  public void setImage(final String image) {
    this.image = image;
  }

  public Set<ClairScannerVulnerability> getVulnerabilities() {
    return vulnerabilities;
  }

  public void setVulnerabilities(final Set<ClairScannerVulnerability> vulnerabilities) {
    this.vulnerabilities = vulnerabilities;
  }
}
