/*
 * Finer progress steps, each pending or complete, for component analysis and for policy
 * evaluation.
 */
package com.telralix.clm.dto.model.policy;

public enum PolicyEvaluationSubStatus {
    COMPONENT_ANALYSIS_PENDING,
    COMPONENT_ANALYSIS_COMPLETE,
    POLICY_EVALUATION_PENDING,
    POLICY_EVALUATION_COMPLETE
}
