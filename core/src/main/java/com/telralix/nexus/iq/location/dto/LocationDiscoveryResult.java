/*
 * Holds the output of location discovery: for each component, a list of ranked source locations,
 * plus two timing values. The map starts empty and has no setter; its getter returns the live map,
 * so callers fill it in place.
 */
package com.telralix.nexus.iq.location.dto;

import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationDiscoveryResult {

  private Map<ComponentIdentifier, List<RankedSourceLocation>> locationMap = new HashMap<>();

  /**
   * Both timings stay 0 until set, so a zero can also mean the value was never recorded.
   */
  private long checkoutTime;

  private long locationDiscoveryTime;

  public Map<ComponentIdentifier, List<RankedSourceLocation>> getLocationMap() {
    return locationMap;
  }

  public long getCheckoutTime() {
    return checkoutTime;
  }

  public void setCheckoutTime(long checkoutTime) {
    this.checkoutTime = checkoutTime;
  }

  public long getLocationDiscoveryTime() {
    return locationDiscoveryTime;
  }

  public void setLocationDiscoveryTime(long locationDiscoveryTime) {
    this.locationDiscoveryTime = locationDiscoveryTime;
  }

  @Override
  public String toString() {
    return new StringBuilder("LocationDiscoveryResult{")
        .append("locationMap=").append(locationMap)
        .append(", checkoutTime=").append(checkoutTime)
        .append(", locationDiscoveryTime=").append(locationDiscoveryTime)
        .append('}')
        .toString();
  }
}
