/*
 * Holds a component's identifier, its vulnerabilities, its declared and observed licenses, and a
 * license threat level id and name supplied through the RepoHealthCheckLicenseInfo setters. It can
 * be built empty or copied from a ComponentDetails. As a license-info receiver it keeps the threat
 * fields but discards any license passed to addLicense.
 */
package com.telralix.clm.dto.model.rhc;

import com.telralix.clm.dto.model.License;
import com.telralix.clm.dto.model.SecurityVulnerability;
import com.telralix.clm.dto.model.component.ComponentDetails;
import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RepoHealthCheckComponentDetails implements RepoHealthCheckLicenseInfo {
    private ComponentIdentifier componentIdentifier;
    private List<SecurityVulnerability> securityVulnerabilities;
    private Set<License> declaredLicenses;
    private Set<License> observedLicenses;
    /**
     * Neither threat field is set by the constructors; both stay null until the interface setters
     * run.
     */
    private String licenseThreatLevelId;
    private String licenseThreatName;

    public ComponentIdentifier getComponentIdentifier() {
        return componentIdentifier;
    }

    public void setComponentIdentifier(ComponentIdentifier componentIdentifier) {
        this.componentIdentifier = componentIdentifier;
    }

    public List<SecurityVulnerability> getSecurityVulnerabilities() {
        return securityVulnerabilities;
    }

    public void setSecurityVulnerabilities(List<SecurityVulnerability> securityVulnerabilities) {
        this.securityVulnerabilities = securityVulnerabilities;
    }

    public Set<License> getDeclaredLicenses() {
        return declaredLicenses;
    }

    public void setDeclaredLicenses(Set<License> declaredLicenses) {
        this.declaredLicenses = declaredLicenses;
    }

    public Set<License> getObservedLicenses() {
        return observedLicenses;
    }

    public void setObservedLicenses(Set<License> observedLicenses) {
        this.observedLicenses = observedLicenses;
    }

    public String getLicenseThreatLevelId() {
        return licenseThreatLevelId;
    }

    @Override
    public void setLicenseThreatLevelId(String licenseThreatLevelId) {
        this.licenseThreatLevelId = licenseThreatLevelId;
    }

    public String getLicenseThreatName() {
        return licenseThreatName;
    }

    @Override
    public void setLicenseThreatName(String licenseThreatName) {
        this.licenseThreatName = licenseThreatName;
    }

    public RepoHealthCheckComponentDetails() {
    }

    public RepoHealthCheckComponentDetails(final ComponentDetails componentDetails) {
        // Both license sets are stored as returned, with no copy made here.
        setDeclaredLicenses(componentDetails.getDeclaredLicenses());
        setObservedLicenses(componentDetails.getObservedLicenses());
        // Copying the vulnerabilities into a new ArrayList keeps edits here from reaching the list
        // componentDetails returned. If that list is null, the ArrayList constructor throws
        // NullPointerException.
        setSecurityVulnerabilities(new ArrayList<SecurityVulnerability>(componentDetails.getSecurityVulnerabilities()));
        setComponentIdentifier(componentDetails.getComponentIdentifier());
    }

    @Override
    public void addLicense(RepoHealthCheckLicense license) {
        // noop
    }
}
