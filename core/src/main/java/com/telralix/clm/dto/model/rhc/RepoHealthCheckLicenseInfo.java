/*
 * Contract for receiving a license threat level id, a threat name and individual licenses.
 */
package com.telralix.clm.dto.model.rhc;

public interface RepoHealthCheckLicenseInfo {
    public void setLicenseThreatLevelId(String licenseThreatLevelId);

    public void setLicenseThreatName(String licenseThreatName);

    public void addLicense(RepoHealthCheckLicense license);
}
