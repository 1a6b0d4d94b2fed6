/*
 * Groups License objects by their licenseId so callers can ask which licenses share an id and
 * whether an id was seen. Each id maps to a HashSet, so licenses that are equal in all four fields
 * are stored once. Readers always get unmodifiable sets. getLicenses returns a copy, while the
 * by-id and id sets are views that reflect later additions.
 */
package com.telralix.insight.brain.ltg.updater.utilities;

import com.telralix.insight.brain.ltg.updater.model.License;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LicenseCache
{
  private Map<String, Set<License>> licenseIdToLicenses;

  public LicenseCache() {
    this.licenseIdToLicenses = new HashMap<>();
  }

  public void addLicense(License license) {
    ValidationUtils.checkNullArguments(license, license.getLicenseId());
    // Reuses the existing set for this id or starts a new one; the put that follows stores the
    // same set back, which changes nothing for an existing key.
    Set<License> licenses = licenseIdToLicenses.containsKey(license.getLicenseId()) ?
        licenseIdToLicenses.get(license.getLicenseId()) : new HashSet<>();
    licenses.add(license);
    licenseIdToLicenses.put(license.getLicenseId(), licenses);
  }

  public void addLicenses(Set<License> licenses) {
    ValidationUtils.checkNullArguments(licenses);
    for (License license : licenses) {
      addLicense(license);
    }
  }

  /**
   * For example, licenses L1 and L2 under id "a" and L3 under id "b" give the set {L1, L2, L3}.
   */
  public Set<License> getLicenses() {
    Set<License> allLicenses = new HashSet<>();
    licenseIdToLicenses.values().forEach(l -> allLicenses.addAll(l));
    return Collections.unmodifiableSet(allLicenses);
  }

  public Set<License> getLicensesByLicenseId(String licenseId) {
    ValidationUtils.checkNullArguments(licenseId);
    // Returns null rather than an empty set for an unknown id, so callers must check before
    // iterating.
    return licenseIdToLicenses.containsKey(licenseId) ?
        Collections.unmodifiableSet(licenseIdToLicenses.get(licenseId)) : null;
  }

  public Set<String> getLicenseIds() {
    return Collections.unmodifiableSet(licenseIdToLicenses.keySet());
  }

  public boolean containsLicenseId(String licenseId) {
    ValidationUtils.checkNullArguments(licenseId);
    return licenseIdToLicenses.containsKey(licenseId);
  }
}
