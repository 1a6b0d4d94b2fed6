/*
 * Gson-mapped holder for a Clair scanner report: the scanned image name and its set of
 * vulnerabilities, bound to the JSON keys "image" and "vulnerabilities". Both fields stay null
 * until set or deserialized.
 */
package com.telralix.insight.scan.manifest;

import com.google.gson.annotations.SerializedName;

import com.telralix.insight.scan.file.clair.ClairScannerVulnerability;

import java.util.Set;

public class ClairScannerResult
{
  @SerializedName("image")
  private String image;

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
