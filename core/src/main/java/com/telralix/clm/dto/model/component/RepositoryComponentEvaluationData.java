/*
 * Carries one component's evaluation result as public fields: requestIndex, a quarantine flag, a
 * catalog date and policy alerts, the alert list starting empty so callers can add without a null
 * check.
 */
package com.telralix.clm.dto.model.component;

import com.telralix.clm.dto.model.policy.PolicyAlert;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RepositoryComponentEvaluationData {
  public int requestIndex;

  public boolean quarantine;

  public Date catalogDate;

  public List<PolicyAlert> policyAlerts = new ArrayList<>();

  public RepositoryComponentEvaluationData() {
  }

  public RepositoryComponentEvaluationData(final boolean quarantine) {
    this.quarantine = quarantine;
  }
}
