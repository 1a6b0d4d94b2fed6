/*
 * Describes one violated policy by id, name and threat level, with an optional violation id and
 * the component facts found under it. Component facts are attached one at a time through
 * addComponentFact, or as a whole list through the setter, and are read back as an unmodifiable
 * view. JSON output drops the violation id when it is null and drops the component list when it is
 * null or empty.
 */
package com.telralix.clm.dto.model.policy;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PolicyFact {
    private String policyId;

    private String policyName;

    private int threatLevel;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String policyViolationId;

    /**
     * The setter stores the caller's list directly, so the getter's view reflects that list and
     * addComponentFact appends to it. If the list given to the setter is immutable, a later
     * addComponentFact throws UnsupportedOperationException.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<ComponentFact> componentFacts;

    public PolicyFact() {
    }

    public PolicyFact(String policyId, String policyName, int threatLevel) {
        this.policyId = policyId;
        this.policyName = policyName;
        this.threatLevel = threatLevel;
    }

    public PolicyFact(String policyId, String policyName, int threatLevel, String policyViolationId) {
        this(policyId, policyName, threatLevel);
        this.policyViolationId = policyViolationId;
    }

    public String getPolicyId() {
        return policyId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public int getThreatLevel() {
        return this.threatLevel;
    }

    public String getPolicyViolationId() {
        return policyViolationId;
    }

    public List<ComponentFact> getComponentFacts() {
        return componentFacts != null ? Collections.unmodifiableList(componentFacts) : Collections.EMPTY_LIST;
    }

    public void setComponentFacts(List<ComponentFact> componentFacts) {
        this.componentFacts = componentFacts;
    }

    public void addComponentFact(ComponentFact componentFact) {
        if (componentFacts == null) {
            componentFacts = new ArrayList<ComponentFact>();
        }
        componentFacts.add(componentFact);
    }

    @Override
    public String toString() {
        // Begins with a newline and prints each component fact through its own toString; a null
        // list prints as "null".
        return "\nPolicy(" + policyName + ") " + componentFacts;
    }
}
