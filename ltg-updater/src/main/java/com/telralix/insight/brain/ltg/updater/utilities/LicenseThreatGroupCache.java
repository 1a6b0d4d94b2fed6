/*
 * Indexes license threat groups three ways: by owner id, by group id, and by an alias key built
 * from an owner id and a name. Adding a group updates the owner map and the id map together.
 * Adding an aliased group does the same and also records the alias key, so an aliased group can be
 * found through all three lookups. Name lookups scan one owner's set, and readers get unmodifiable
 * sets.
 */
package com.telralix.insight.brain.ltg.updater.utilities;

import com.telralix.insight.brain.ltg.updater.model.LicenseThreatGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LicenseThreatGroupCache
{
  private Map<String, Set<LicenseThreatGroup>> ownerIdToThreatGroups;
  private Map<String, LicenseThreatGroup> ltgIdToThreatGroup;
  /**
   * Keys have the form ownerId + ":" + name, as built by getAliasedNameKey.
   */
  private Map<String, LicenseThreatGroup> aliasToThreatGroup;

  public LicenseThreatGroupCache() {
    ownerIdToThreatGroups = new HashMap<>();
    ltgIdToThreatGroup = new HashMap<>();
    aliasToThreatGroup = new HashMap<>();
  }

  public void addLicenseThreatGroup(LicenseThreatGroup ltg) {
    ValidationUtils.checkNullArguments(ltg, ltg.getId(), ltg.getOwnerId());
    Set<LicenseThreatGroup> ltgs = ownerIdToThreatGroups.containsKey(ltg.getOwnerId()) ?
        ownerIdToThreatGroups.get(ltg.getOwnerId()) : new HashSet<>();
    ltgs.add(ltg);
    // A later group with the same id replaces the earlier one in this map.
    ltgIdToThreatGroup.put(ltg.getId(), ltg);
    ownerIdToThreatGroups.put(ltg.getOwnerId(), ltgs);
  }

  public void addLicenseThreatGroups(Collection<LicenseThreatGroup> ltgs) {
    ValidationUtils.checkNullArguments(ltgs);
    ltgs.forEach(ltg -> addLicenseThreatGroup(ltg));
  }

  public void addAliasedLicenseThreatGroup(String sonatypeLtgName, LicenseThreatGroup aliasedLtg) {
    // The name is checked first; the group itself is validated inside addLicenseThreatGroup before
    // the alias is stored.
    ValidationUtils.checkNullArguments(sonatypeLtgName);
    addLicenseThreatGroup(aliasedLtg);
    // The key uses the group's own owner id; for example, owner "o1" and name "Copyleft" give the
    // key "o1:Copyleft".
    aliasToThreatGroup.put(getAliasedNameKey(aliasedLtg.getOwnerId(), sonatypeLtgName), aliasedLtg);
  }

  public boolean containsAliasedLicenseThreatGroup(String ownerId, String sonatypeLtgName) {
    return aliasToThreatGroup.containsKey(getAliasedNameKey(ownerId, sonatypeLtgName));
  }

  public boolean containsLtgByName(String ownerId, String ltgName) {
    return getByLtgName(ownerId, ltgName) != null;
  }

  public LicenseThreatGroup getByLtgId(String ltgId) {
    ValidationUtils.checkNullArguments(ltgId);
    return ltgIdToThreatGroup.get(ltgId);
  }

  public LicenseThreatGroup getByLtgName(String ownerId, String ltgName) {
    ValidationUtils.checkNullArguments(ownerId, ltgName);
    Set<LicenseThreatGroup> ltgs = ownerIdToThreatGroups.get(ownerId);
    if (ltgs != null) {
      // Linear scan with exact, case-sensitive matching; if several groups of one owner share a
      // name, which one is returned depends on HashSet iteration order.
      for (LicenseThreatGroup ltg : ltgs) {
        if (ltg.getName().equals(ltgName)) {
          return ltg;
        }
      }
    }
    return null;
  }

  public Set<LicenseThreatGroup> getByOwnerId(String ownerId) {
    // For an owner with no groups the map returns null and Collections.unmodifiableSet throws
    // NullPointerException, unlike getByLtgName, which returns null.
    return Collections.unmodifiableSet(ownerIdToThreatGroups.get(ownerId));
  }

  public Set<LicenseThreatGroup> getLicenseThreatGroups() {
    // Copies the id map's values, so the returned set does not change when groups are added later.
    return Collections.unmodifiableSet(new HashSet<>(ltgIdToThreatGroup.values()));
  }

  public LicenseThreatGroup getAliasedLtgBySonatypeName(String ownerId, String sonatypeLtgName) {
    return aliasToThreatGroup.get(getAliasedNameKey(ownerId, sonatypeLtgName));
  }

  private String getAliasedNameKey(String ownerId, String sonatypeLtgName) {
    // Both parts must be non-null, so the contains and get alias lookups throw
    // NullPointerException on null arguments instead of returning false or null.
    ValidationUtils.checkNullArguments(ownerId, sonatypeLtgName);
    return ownerId + ":" + sonatypeLtgName;
  }
}
