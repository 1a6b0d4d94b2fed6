/*
 * Holds one health-check report row for a component: its hash, license sets, security counters,
 * match state and proprietary flag, plus two deprecated fields.
 */
package com.telralix.insight.scan;

import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.Map;
import java.util.Set;

public class HealthCheckReportRowDTO extends RowWithComponentIdentifierDTO {

    public String hash;
    public Set<String> declaredLicenses;
    public Set<String> observedLicenses;
    public Set<String> effectiveLicenses;
    public Map<String, Integer> securityCounters;
    public String effectiveLicenseThreat;
    public String matchState;
    public Boolean proprietary;
    public boolean matchedByCoordinates;
    
    @Deprecated
    public Float securityThreatLevel;
    
    @Deprecated
    public long catalogDate;

    /**
     * Leaves match state and proprietary null; license sets, counters and threat fields also stay
     * null until assigned, and matchedByCoordinates starts false.
     */
    public HealthCheckReportRowDTO(ComponentIdentifier componentIdentifier, String hash) {
        this(componentIdentifier, hash, null, null);
    }
    
    public HealthCheckReportRowDTO(ComponentIdentifier componentIdentifier, String hash,
                                   String matchState, Boolean proprietary) {
        super(componentIdentifier);
        this.hash = hash;
        this.matchState = matchState;
        this.proprietary = proprietary;
    }
}
