package com.telralix.clm.ci.bamboo.task;

import com.telralix.clm.dto.model.policy.Action;
import com.telralix.clm.dto.model.policy.PolicyAlert;
import com.telralix.clm.dto.model.policy.PolicyEvaluationResult;

/**
 * This class is responsible for getting the result of Sonatype CLM scan
 */
public class ClmResultProcessor {

  /**
   * This method is used to process the PolicyEvaluationResult
   * and return result in String
   */
  public String processResult(final PolicyEvaluationResult policyEvaluationResult) {
    // Severity runs fail over warn over pass: the first "fail" action returns at once, "warn" is
    // only remembered, and no alerts give "pass".
    String result = "pass";
    for (final PolicyAlert policyAlert : policyEvaluationResult.getAlerts()) {
      for (final Action action : policyAlert.getActions()) {
        if ("fail".equals(action.getActionTypeId())) {
          return "fail";
        } else if ("warn".equals(action.getActionTypeId())) {
          result = "warn";
        }
      }
    }
    return result;
  }
}
