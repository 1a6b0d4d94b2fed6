/*
 * Reads license-to-group mappings from a CSV file and reassigns licenses among license threat
 * groups on the server through the client. The constructor loads state in a fixed order, because
 * each step reads what the one before it filled: organizations by id, then each organization's
 * groups, then each group's assigned licenses, then the license ids that have no root-organization
 * assignment. update walks the CSV rows and builds replacement assignments, creating groups where
 * they are missing and prompting through the CLI. It merges these with the existing assignments it
 * did not touch and, after an optional review, writes each group's full license list back.
 */
package com.telralix.insight.brain.ltg.updater;

import com.telralix.insight.brain.ltg.updater.io.CommandLineInterface;
import com.telralix.insight.brain.ltg.updater.io.LicenseUpdateReader;
import com.telralix.insight.brain.ltg.updater.model.License;
import com.telralix.insight.brain.ltg.updater.model.LicenseThreatGroup;
import com.telralix.insight.brain.ltg.updater.model.LicenseUpdate;
import com.telralix.insight.brain.ltg.updater.model.Organization;
import com.telralix.insight.brain.ltg.updater.utilities.LicenseCache;
import com.telralix.insight.brain.ltg.updater.utilities.LicenseThreatGroupCache;
import com.telralix.insight.brain.ltg.updater.utilities.SonatypeLicenseThreatGroup;
import com.telralix.insight.brain.ltg.updater.utilities.UUIDUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LicenseThreatGroupUpdater
{

  /**
   * This literal is used as the root organization's owner id, both when comparing owners and when
   * creating root groups.
   */
  private static final String ROOT_ORGANIZATION_ID = "ROOT_ORGANIZATION_ID";

  private final LicenseThreatGroupClient ltgClient;
  private final CommandLineInterface cli;
  private final LicenseThreatGroupCache ltgCache;
  private final LicenseCache assignedLicenseCache;
  /**
   * Despite its name, this field holds license ids, taken from each License's getId.
   */
  private Set<String> unassignedRootOrgLicenseNames;
  private Map<String, Organization> ownerIdToOrganization;

  /**
   * Construction makes several server calls, and an IOException from any of them aborts it.
   */
  @Inject
  public LicenseThreatGroupUpdater(LicenseThreatGroupClient client, CommandLineInterface cli) throws IOException {
    this.ltgClient = client;
    this.cli = cli;

    // This must run first, because buildLtgCache iterates the values of this map.
    this.buildOwnerIdToOrganization();

    this.ltgCache = new LicenseThreatGroupCache();
    this.buildLtgCache();

    this.assignedLicenseCache = new LicenseCache();
    // This step needs ltgCache to be filled already, since it fetches licenses group by group.
    this.buildAssignedLicenseCache();

    this.unassignedRootOrgLicenseNames = new HashSet<>();
    // This step needs assignedLicenseCache to be filled already.
    this.buildUnassignedRootOrgLicenses();
  }

  public void update(Path licenseUpdateCsv) throws IOException {
    // The try-with-resources block closes the reader even when update throws.
    try (LicenseUpdateReader updateReader = new LicenseUpdateReader(licenseUpdateCsv)) {
      update(updateReader);
    }
  }

  public void update(LicenseUpdateReader updateReader) throws IOException {
    LicenseCache updatedLicenses = new LicenseCache();
    LicenseCache newLicenses = new LicenseCache();

    // The answer is asked for once, before the loop, and applies to every unassigned row.
    boolean addAllUnassignedLicensesToRootOrg = cli.promptAddAllUnassignedLicensesToRootOrg();

    for (LicenseUpdate licenseUpdate : updateReader) {
      // A row can match both branches. For example, a license assigned only in a child
      // organization is replaced there and is also added to the root organization when the user
      // agreed above.
      if (assignedLicenseCache.containsLicenseId(licenseUpdate.getShortName())) {
        Set<License> existingLicenses = assignedLicenseCache.getLicensesByLicenseId(licenseUpdate.getShortName());
        Set<License> licenses = createUpdatedLicenses(existingLicenses, licenseUpdate);
        updatedLicenses.addLicenses(licenses);

        cli.printUpdatingAssignedLicenses(existingLicenses, licenses, ltgCache, ownerIdToOrganization);
      }

      if (unassignedRootOrgLicenseNames.contains(licenseUpdate.getShortName())) {
        if (addAllUnassignedLicensesToRootOrg) {
          newLicenses.addLicense(createUpdatedLicense(ROOT_ORGANIZATION_ID, licenseUpdate));

          cli.printAddingUnassignedRootOrgLicense(licenseUpdate);
        } else {
          cli.printSkippingUnassignedRootOrgLicense(licenseUpdate);
        }
      }
    }

    // This produces the complete target assignment set, not only the changed entries.
    Set<License> mergedLicenses = mergeLicenses(updatedLicenses, newLicenses);

    // Groups created during the loop were already posted to the server. If the user rejects the
    // review, only the license assignments are left unwritten.
    if (cli.promptReviewLtgUpdates()) {
      boolean approve = cli.promptApproveLtgUpdates(ownerIdToOrganization, ltgCache, updatedLicenses, newLicenses.getLicenses());
      if (approve) {
        updateIqLicenseThreatGroups(mergedLicenses);
      }
    } else {
      updateIqLicenseThreatGroups(mergedLicenses);
    }
  }

  private void updateIqLicenseThreatGroups(Set<License> licenses) throws IOException {
    // Groups licenses by group id. For example, A and B in g1 with C in g2 becomes {g1: [A, B],
    // g2: [C]}.
    Map<String, Set<String>> ltgToLicenses = licenses.stream()
        .collect(Collectors.groupingBy(License::getLicenseThreatGroupId,
            Collectors.mapping(License::getLicenseId, Collectors.toSet())));

    for (Map.Entry<String, Set<String>> updatedLtgToLicenses : ltgToLicenses.entrySet()) {
        String ownerId = ltgCache.getByLtgId(updatedLtgToLicenses.getKey()).getOwnerId();
        ltgClient.updateLicenseThreatGroup(ownerId, updatedLtgToLicenses.getKey(), updatedLtgToLicenses.getValue());
    }

    // Each cached group that is absent from the map is sent an empty license set, so a group whose
    // licenses all moved elsewhere ends up with none.
    for (LicenseThreatGroup ltg : ltgCache.getLicenseThreatGroups()) {
      if (!ltgToLicenses.containsKey(ltg.getId())) {
        ltgClient.updateLicenseThreatGroup(ltg.getOwnerId(), ltg.getId(), Collections.emptySet());
      }
    }
  }

  /**
   * For each license id already assigned, this uses the rebuilt set if a CSV row touched that id
   * and keeps the existing assignments otherwise. A license whose replacements were all declined
   * contributes nothing.
   */
  private Set<License> mergeLicenses(LicenseCache updatedLicenses, LicenseCache newLicenses) {
    Set<License> mergedLicenses = new HashSet<>();

    for (String licenseId : assignedLicenseCache.getLicenseIds()) {
      if (updatedLicenses.containsLicenseId(licenseId)) {
        mergedLicenses.addAll(updatedLicenses.getLicensesByLicenseId(licenseId));
      } else {
        mergedLicenses.addAll(assignedLicenseCache.getLicensesByLicenseId(licenseId));
      }
    }

    mergedLicenses.addAll(newLicenses.getLicenses());

    return mergedLicenses;
  }

  /**
   * Returns null when no target group is found or created, for example when the user declines to
   * create one. Otherwise it returns a License with a fresh random id.
   */
  private License createUpdatedLicense(String ownerId, LicenseUpdate licenseUpdate) throws IOException {
    LicenseThreatGroup updatedLtg = addOrGetLicenseThreatGroup(ownerId, licenseUpdate);
    return updatedLtg != null
        ? new License(UUIDUtils.getRandomUUID(), updatedLtg.getOwnerId(), updatedLtg.getId(),
        licenseUpdate.getShortName())
        : null;
  }

  /**
   * Each existing assignment is rebuilt within its own organization. When no target group exists,
   * the user chooses whether to keep the old assignment; otherwise it is dropped.
   */
  private Set<License> createUpdatedLicenses(Set<License> existingLicenses, LicenseUpdate licenseUpdate)
      throws IOException {
    Set<License> updatedLicenses = new HashSet<>();

    for (License existingLicense : existingLicenses) {
      License newLicense = createUpdatedLicense(existingLicense.getOwnerId(), licenseUpdate);
      if (newLicense != null) {
        updatedLicenses.add(newLicense);
      } else {
        if (cli.promptKeepExistingAssignment(
            ownerIdToOrganization.get(existingLicense.getOwnerId()).getName(),
            existingLicense.getLicenseId(),
            ltgCache.getByLtgId(existingLicense.getLicenseThreatGroupId()).getName()
        )) {
          updatedLicenses.add(existingLicense);
        }
      }
    }
    return updatedLicenses;
  }

  /**
   * The lookup order is an exact name in the owner's groups, then the alias mapping, then
   * creation. Root groups are created without asking; other organizations need confirmation. A new
   * group is registered as an alias of the CSV name, so later rows for the same organization reuse
   * it without a prompt.
   */
  private LicenseThreatGroup addOrGetLicenseThreatGroup(String ownerId, LicenseUpdate licenseUpdate)
      throws IOException {
    LicenseThreatGroup updatedLtg = ltgCache.getByLtgName(ownerId, licenseUpdate.getLicenseThreatGroup());
    if (updatedLtg == null) {
      if(ltgCache.containsAliasedLicenseThreatGroup(ownerId, licenseUpdate.getLicenseThreatGroup())) {
        updatedLtg = ltgCache.getAliasedLtgBySonatypeName(ownerId, licenseUpdate.getLicenseThreatGroup());
      } else if (ownerId.equals(ROOT_ORGANIZATION_ID)) {
        updatedLtg = addNewRootOrgLicenseThreatGroupToIq(licenseUpdate);
        ltgCache.addAliasedLicenseThreatGroup(licenseUpdate.getLicenseThreatGroup(), updatedLtg);
      } else {
        if(cli.promptCreateNewLicenseThreatGroup(ownerIdToOrganization.get(ownerId).getName(), licenseUpdate)) {
          updatedLtg = addNewLicenseThreatGroupToIq(ownerId, licenseUpdate);
          ltgCache.addAliasedLicenseThreatGroup(licenseUpdate.getLicenseThreatGroup(), updatedLtg);
        }
      }
    }
    return updatedLtg;
  }

  /**
   * The user supplies the name, and the threat level defaults to SonatypeLicenseThreatGroup's
   * level for the CSV group. If that name already exists in the organization, the existing group
   * is returned and nothing is posted.
   */
  private LicenseThreatGroup addNewLicenseThreatGroupToIq(String ownerId, LicenseUpdate licenseUpdate)
      throws IOException {
    String newLtgName = cli.promptLicenseThreatGroupName(ownerIdToOrganization.get(ownerId).getName(),
        licenseUpdate.getLicenseThreatGroup());
    int newThreatLevel = cli.promptLicenseThreatGroupThreatLevel(SonatypeLicenseThreatGroup.getThreatLevelByName(licenseUpdate.getLicenseThreatGroup()));

    if(ltgCache.containsLtgByName(ownerId, newLtgName)){
      return ltgCache.getByLtgName(ownerId, newLtgName);
    }

    LicenseThreatGroup newLtg = new LicenseThreatGroup(UUIDUtils.getRandomUUID(), ownerId, newLtgName,
        null, newThreatLevel);

    return this.ltgClient.addLicenseThreatGroup(newLtg);
  }

  /**
   * Root groups take the CSV group name as given and its default threat level, with no prompt.
   */
  private LicenseThreatGroup addNewRootOrgLicenseThreatGroupToIq(LicenseUpdate licenseUpdate) throws IOException {
    if(ltgCache.containsLtgByName(ROOT_ORGANIZATION_ID, licenseUpdate.getLicenseThreatGroup())){
      return ltgCache.getByLtgName(ROOT_ORGANIZATION_ID, licenseUpdate.getLicenseThreatGroup());
    }

    int newThreatLevel = SonatypeLicenseThreatGroup.getThreatLevelByName(licenseUpdate.getLicenseThreatGroup());
    LicenseThreatGroup newLtg = new LicenseThreatGroup(UUIDUtils.getRandomUUID(), ROOT_ORGANIZATION_ID,
        licenseUpdate.getLicenseThreatGroup(),null, newThreatLevel);

    return this.ltgClient.addLicenseThreatGroup(newLtg);
  }

  private void buildUnassignedRootOrgLicenses() throws IOException {
    Set<License> allLicenses = ltgClient.getLicenses();
    for (License license : allLicenses) {
      Set<License> ltgLicenses = assignedLicenseCache.getLicensesByLicenseId(license.getId());
      // A license counts as unassigned for the root organization when it has no assignments at all
      // or none owned by the root organization.
      if(ltgLicenses == null || ltgLicenses.stream().noneMatch(ltgLicense -> ltgLicense.getOwnerId().equals(ROOT_ORGANIZATION_ID))){
        unassignedRootOrgLicenseNames.add(license.getId());
      }
    }
  }

  private void buildAssignedLicenseCache() throws IOException {
    for (LicenseThreatGroup ltg : ltgCache.getLicenseThreatGroups()) {
      // Makes one request per cached group.
      Set<License> licenses = ltgClient.getLicensesByThreatGroup(ltg);
      assignedLicenseCache.addLicenses(licenses);
    }
  }

  private void buildLtgCache() throws IOException {
    for (Organization organization : this.ownerIdToOrganization.values()) {
      // Makes one request per organization, so groups from every organization share one cache.
      ltgCache.addLicenseThreatGroups(ltgClient.getLicenseThreatGroups(organization.getId()));
    }
  }

  private void buildOwnerIdToOrganization() throws IOException {
    // Collectors.toMap throws IllegalStateException if two organizations report the same id.
    ownerIdToOrganization = ltgClient.getOrganizations().stream()
        .collect(Collectors.toMap(Organization::getId, org -> org));
  }
}
