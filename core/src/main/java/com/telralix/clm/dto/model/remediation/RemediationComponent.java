/*
 * Holds one ComponentIdentifier by reference with a plain getter and setter, so changes made
 * through the returned identifier show here.
 */
package com.telralix.clm.dto.model.remediation;

import com.telralix.clm.dto.model.component.ComponentIdentifier;

/**
 * The component a remediation change points at.
 */
public class RemediationComponent
{
  private ComponentIdentifier componentIdentifier;

  public ComponentIdentifier getComponentIdentifier() {
    return componentIdentifier;
  }

  public void setComponentIdentifier(final ComponentIdentifier componentIdentifier) {
    this.componentIdentifier = componentIdentifier;
  }
}
