/*
 * Adds a count of quarantined components to the inherited evaluation summary; the count starts at
 * 0 and is not validated.
 */
package com.telralix.clm.dto.model.policy;

public class RepositoryPolicyEvaluationSummary extends PolicyEvaluationSummary {

    private int quarantinedComponentCount;

    public int getQuarantinedComponentCount() {
        return quarantinedComponentCount;
    }

    public void setQuarantinedComponentCount(int quarantinedComponentCount) {
        this.quarantinedComponentCount = quarantinedComponentCount;
    }
}
