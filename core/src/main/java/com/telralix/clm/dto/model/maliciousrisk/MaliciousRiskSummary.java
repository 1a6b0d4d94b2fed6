/*
 * Wraps a list of registry entries in a public, mutable field. The no-argument constructor leaves
 * the list null, so readers must check for null before iterating.
 */
package com.telralix.clm.dto.model.maliciousrisk;

import java.util.List;

public class MaliciousRiskSummary {
    public List<MaliciousRiskRegistry> maliciousRiskRegistries;

    public MaliciousRiskSummary() {}

    public MaliciousRiskSummary(List<MaliciousRiskRegistry> maliciousRiskRegistries) {
        this.maliciousRiskRegistries = maliciousRiskRegistries;
    }
}
