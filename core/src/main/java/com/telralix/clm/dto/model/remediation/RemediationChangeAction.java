/*
 * Wraps a single RemediationComponent as the payload of a change action. The no-arg constructor
 * leaves it null until setComponent is called.
 */
package com.telralix.clm.dto.model.remediation;

public class RemediationChangeAction {
  private RemediationComponent component;

  public RemediationChangeAction(RemediationComponent component) {
    this.component = component;
  }

  public RemediationChangeAction() {
  }

  public RemediationComponent getComponent() {
    return component;
  }

  public void setComponent(RemediationComponent component) {
    this.component = component;
  }
}
