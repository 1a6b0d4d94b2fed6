/*
 * Holds one security-finding row of a health-check report for a component, with the vulnerability
 * reference, score, CVSS and CWE data, categories, aliases and an optional exploitability
 * analysis.
 */
package com.telralix.insight.scan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.vulnerability.model.SecurityVulnerabilityData;

import java.util.List;

public class HealthCheckReportSecurityRowDTO extends RowWithComponentIdentifierDTO {

    public String hash;
    public String url;
    public String reference;
    public String source;
    public Float score;
    
    /**
     * Jackson leaves this out of the JSON output, so it is available only in memory.
     */
    @JsonIgnore
    public String summary;
    public String cwe;
    public String cvssVectorString;
    public String cvssVectorSource;
    
    public String matchState;
    public Boolean proprietary;
    
    public List<String> vulnerabilityCategories;

    public List<String> aliases;
    public List<String> vulnIds;
    
    public SecurityVulnerabilityData.ResearchType researchType;
    
    /**
     * Omitted from the JSON when null rather than written as null.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public ThirdPartyVulnerabilityExploitabilityExchangeRowDTO analysis;

    public HealthCheckReportSecurityRowDTO(ComponentIdentifier componentIdentifier, String hash) {
        super(componentIdentifier);
        this.hash = hash;
    }
}
