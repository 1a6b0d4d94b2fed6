/*
 * Two license states, Overridden and Selected, with no fields or behaviour.
 */
package com.telralix.clm.dto.model.ide;

public enum LicenseStatus {
  Overridden, Selected;
}
