/*
 * Plain mutable holder with public fields for one registry's descriptive data and its
 * malicious-risk count. The no-argument constructor leaves every reference null and the count 0;
 * the other constructor stores the given list as passed.
 */
package com.telralix.clm.dto.model.maliciousrisk;

import java.util.List;

public class MaliciousRiskRegistry {
    public String displayName;
    public String format;
    public List<String> repositoryUrls;
    public int maliciousRiskCount;

    public MaliciousRiskRegistry() {}

    public MaliciousRiskRegistry(String displayName, String format, List<String> repositoryUrls, int maliciousRiskCount) {
        this.displayName = displayName;
        this.format = format;
        this.repositoryUrls = repositoryUrls;
        this.maliciousRiskCount = maliciousRiskCount;
    }
}
