/*
 * Mutable bean reporting one poll of a policy evaluation: an overall status with a finer
 * sub-status, a reason, the result, a scan receipt, a status id and the wait before the next poll.
 * Each field is set on its own through setters with no validation. References start as null and
 * the interval starts as 0.
 */
package com.telralix.clm.dto.model.policy;

import com.telralix.clm.dto.model.ScanReceipt;

public class PolicyEvaluationPollingResult {
    private PolicyEvaluationStatus status;
    private PolicyEvaluationSubStatus subStatus;
    private String reason;
    private PolicyEvaluationResult result;
    private ScanReceipt scanReceipt;
    private String statusId;
    /**
     * Starts at 0 if never set; the value is passed through unchanged and no minimum is enforced
     * here.
     */
    private int nextPollingIntervalInSeconds;

    public PolicyEvaluationStatus getStatus() {
        return status;
    }

    public void setStatus(PolicyEvaluationStatus status) {
        this.status = status;
    }

    public PolicyEvaluationSubStatus getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(PolicyEvaluationSubStatus subStatus) {
        this.subStatus = subStatus;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public PolicyEvaluationResult getResult() {
        return result;
    }

    public void setResult(PolicyEvaluationResult result) {
        this.result = result;
    }

    public ScanReceipt getScanReceipt() {
        return scanReceipt;
    }

    public void setScanReceipt(ScanReceipt scanReceipt) {
        this.scanReceipt = scanReceipt;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public int getNextPollingIntervalInSeconds() {
        return nextPollingIntervalInSeconds;
    }

    public void setNextPollingIntervalInSeconds(int nextPollingIntervalInSeconds) {
        this.nextPollingIntervalInSeconds = nextPollingIntervalInSeconds;
    }
}
