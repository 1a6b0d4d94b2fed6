/*
 * Three overall states of a policy evaluation: pending, failed and completed.
 */
package com.telralix.clm.dto.model.policy;

public enum PolicyEvaluationStatus {
    PENDING,
    FAILED,
    COMPLETED
}
