/*
 * Holds the outcome of one scan task for display. The constructor validates and stores the task
 * id, report client, policy evaluation and result text, and the getters expose them. Component
 * counts are read from the policy evaluation on each call. Report links come from the report
 * client, and two server capability flags choose which priorities link is returned.
 */
package com.telralix.clm.ci.bamboo.web.panel;

import com.telralix.clm.dto.model.policy.PolicyEvaluationResult;
import com.telralix.insight.brain.client.ReportClient;

/**
 * JavaBean representation of an Scan Results
 */
public class ClmScanResult {
	private final long taskId;
    private final ReportClient reportClient;
	private final PolicyEvaluationResult policyEvaluation;
	private final String result;
	private final String userDescription;
	/**
	 * Only consulted when iqServerSupportsPriorities is true.
	 */
	private final boolean iqServerVersion188OrHigher;
    private final boolean iqServerSupportsPriorities;
	
    /**
     * Rejects a task id of zero or below and a null reportClient, policyEvaluation or result by
     * throwing, so the getters may dereference these freely; userDescription is not checked.
     */
    public ClmScanResult(long taskId, ReportClient reportClient,
                         PolicyEvaluationResult policyEvaluation, String result, String userDescription,
                         boolean iqServerVersion188OrHigher, boolean iqServerSupportsPriorities) {
        if (taskId <= 0) {
            throw new IllegalArgumentException("taskId must be higher then zero");
        }
        this.taskId = taskId;

        if (reportClient == null) {
            throw new NullPointerException("reportClient cannot be null");
        }
        if (policyEvaluation == null) {
            throw new NullPointerException("policyEvaluation cannot be null");
        }
        if (result == null) {
            throw new NullPointerException("result cannot be null");
        }
    	this.reportClient = reportClient;
        this.policyEvaluation = policyEvaluation;
        this.result = result;
        this.userDescription = userDescription;
        this.iqServerVersion188OrHigher = iqServerVersion188OrHigher;
        this.iqServerSupportsPriorities = iqServerSupportsPriorities;
    }

    public long getTaskId() {
        return taskId;
    }

    /**
     * Support is checked first. With support false the result is null whatever the version flag
     * is. With support true and the version flag true, it returns the integration link for
     * "bamboo"; with support true and the version flag false, it returns the plain priorities
     * link.
     */
    public String getPrioritiesUrl() {
        if (!iqServerSupportsPriorities) {
            return null;
        }
        if (iqServerVersion188OrHigher) {
            return reportClient.linkToIntegrationPrioritiesReport("bamboo");
        } else {
            return reportClient.linkToPrioritiesReport();
        }
    }

    public String getReportUrl() {
    	return reportClient.linkToReport();
    }
    
    /**
     * This count and the others below delegate on every call instead of caching, so they reflect
     * the evaluation object's current values.
     */
    public int getAffectedComponentCount() {
    	return policyEvaluation.getAffectedComponentCount();
    }

    public int getCriticalComponentCount() {
    	return policyEvaluation.getCriticalComponentCount();
    }
    
    public int getSevereComponentCount() {
    	return policyEvaluation.getSevereComponentCount();
    }
    
    public int getModerateComponentCount() {
    	return policyEvaluation.getModerateComponentCount();
    }
    
    public int getLegacyViolationCount() {
    	return policyEvaluation.getLegacyViolationCount();
    }
    
    public int getTotalComponentCount() {
    	return policyEvaluation.getTotalComponentCount();
    }
    
    /**
     * May be null, since the constructor accepts it unchecked.
     */
    public String getUserDescription() {
    	return userDescription;
    }
    
    public String getResult() {
    	return result;
    }
}
