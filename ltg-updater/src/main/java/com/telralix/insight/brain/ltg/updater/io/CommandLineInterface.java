/*
 * Turns each decision the LTG update needs into a console prompt or a printed report, routed
 * through the injected TextDisplay. Three flags read once from CliConfiguration pick the behaviour
 * of each prompt: silent mode returns a default without printing, default mode prints the prompt
 * and returns the default without reading, and otherwise the typed answer is read. Force-review
 * mode overrides the other two for the review and approve prompts. The print methods resolve ids
 * to display names through the caller's organization map and LicenseThreatGroupCache, so every id
 * printed must exist there.
 */
package com.telralix.insight.brain.ltg.updater.io;

import com.telralix.insight.brain.ltg.updater.configurations.CliConfiguration;
import com.telralix.insight.brain.ltg.updater.model.License;
import com.telralix.insight.brain.ltg.updater.model.LicenseUpdate;
import com.telralix.insight.brain.ltg.updater.model.Organization;
import com.telralix.insight.brain.ltg.updater.utilities.LicenseCache;
import com.telralix.insight.brain.ltg.updater.utilities.LicenseThreatGroupCache;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Abstracts away all the methods that do any input or output. The class uses an injected
 * {@link TextDisplay} class for handling the system terminal IO and an injected
 * {@link CliConfiguration} for modifying the behavior to make assumptions on prompts or make prompts
 * silent.
 *
 */
@Singleton
public class CommandLineInterface {
  /**
   * Both patterns also match the empty string, so pressing Enter counts as yes here and as no in
   * NO_REGEX; "YES" and "Yes" match through the inline case-insensitive flag.
   */
  private static final String YES_REGEX = "^$|^[Yy]$|^(?i)yes$";
  private static final String NO_REGEX  = "^$|^[Nn]$|^(?i)no$";

  private final boolean          silentMode;
  private final boolean          defaultMode;
  private final boolean          forceReviewMode;
  private final TextDisplay textDisplay;

  @Inject
  public CommandLineInterface(final TextDisplay textDisplay, final CliConfiguration configuration) {
    this.textDisplay = textDisplay;
    silentMode = configuration.isSilentMode();
    defaultMode = configuration.isDefaultMode();
    forceReviewMode = configuration.isForceReview();
  }

  /**
   * Suggests the owner name and suggested name joined by a space, e.g. "Acme" and "High" give
   * "Acme High"; any non-blank input replaces it as typed, without trimming.
   */
  public String promptLicenseThreatGroupName(final String ownerName, final String suggestedLtgName) {
    String newLtgName = ownerName + " " + suggestedLtgName;

    if (silentMode) {
      return newLtgName;
    }

    String prompt = "New LTG name: [" + newLtgName + "] ";
    if (defaultMode) {
      textDisplay.printf(prompt + "\n");
      return newLtgName;
    }

    String input = textDisplay.readLine(prompt);
    return input != null && !input.trim().isEmpty() ? input : newLtgName;
  }

  /**
   * Accepts only an integer from 0 to 10 inclusive; "11", "-1" or "abc" fall back to the
   * suggestion. The input is not trimmed before parsing, so " 5" fails to parse and also falls
   * back.
   */
  public int promptLicenseThreatGroupThreatLevel(final int suggestedThreatLevel) {
    if (silentMode) {
      return suggestedThreatLevel;
    }

    String prompt = "New LTG threat level: [" + suggestedThreatLevel + "] ";
    if (defaultMode) {
      textDisplay.printf(prompt + "\n\n");
      return suggestedThreatLevel;
    }

    String input = textDisplay.readLine(prompt);
    textDisplay.printf("\n");
    if (input != null && !input.trim().isEmpty()) {
      try {
        int newThreatLevel = Integer.parseInt(input);
        return newThreatLevel >= 0 && newThreatLevel <= 10 ?
            newThreatLevel : suggestedThreatLevel;
      } catch(NumberFormatException e) {
        return suggestedThreatLevel;
      }
    }
    return suggestedThreatLevel;
  }

  public boolean promptAddAllUnassignedLicensesToRootOrg() {
    boolean defaultValue = true;
    if (silentMode) {
      return defaultValue;
    }

    // The [Y/n] hint matches YES_REGEX: an empty answer counts as yes.
    String prompt = "\n\nAdd all unassigned licenses to LTGs in root organization? [Y/n] ";
    if (defaultMode) {
      textDisplay.printf(prompt + "\n\n");
      return defaultValue;
    }

    boolean result = textDisplay.readLine(prompt).matches(YES_REGEX);
    textDisplay.printf("\n");
    return result;
  }

  /**
   * Defaults to not creating the group, and the [y/N] hint matches this. Any answer that does not
   * match NO_REGEX counts as yes, so "maybe" creates the group while an empty answer does not.
   */
  public boolean promptCreateNewLicenseThreatGroup(final String ownerName, final LicenseUpdate licenseUpdate) {
    boolean defaultValue = false;
    if (silentMode) {
      return defaultValue;
    }

    String prompt = String.format("License '%s' is now assigned to LTG '%s', but that LTG does not exist in " +
                            "organization '%s', would you like to create a new LTG for this organization that " +
                            "represents the '%s' LTG? [y/N] ",
                        licenseUpdate.getShortName(),
                        licenseUpdate.getLicenseThreatGroup(),
                        ownerName,
                        licenseUpdate.getLicenseThreatGroup());

    if (defaultMode) {
      textDisplay.printf(prompt + "\n\n");
      return defaultValue;
    }

    boolean result = !textDisplay.readLine(prompt).matches(NO_REGEX);
    textDisplay.printf("\n");
    return result;
  }

  public boolean promptKeepExistingAssignment(String ownerName, String licenseId, String ltgName) {
    boolean defaultValue = true;
    if (silentMode) {
      return defaultValue;
    }

    String prompt = String.format("Keep the existing assignment for '%s', assigned to '%s', in organization '%s'?" +
                                 " [Y/n] ",
                                 licenseId,
                                 ltgName,
                                 ownerName);
    if (defaultMode) {
      textDisplay.printf(prompt + "\n\n");
      return defaultValue;
    }

    boolean result = textDisplay.readLine(prompt).matches(YES_REGEX);
    textDisplay.printf("\n");
    return result;
  }

  public void printAddingUnassignedRootOrgLicense(final LicenseUpdate licenseUpdate) {
    if (!silentMode) {
      textDisplay.printf("ADDING assignment for '%s' to root organization LTG '%s'.\n\n",
          licenseUpdate.getShortName(), licenseUpdate.getLicenseThreatGroup());
    }
  }

  public void printSkippingUnassignedRootOrgLicense(final LicenseUpdate licenseUpdate) {
    if (!silentMode) {
      textDisplay.printf("SKIPPING assignment of '%s' to root organization LTG '%s'.\n\n",
          licenseUpdate.getShortName(), licenseUpdate.getLicenseThreatGroup());
    }
  }

  /**
   * Prints one line per owner and old-group pair as "org : old LTG -> new LTG". The heading takes
   * its license id from the first element of updatedLicenses. Nothing is printed in silent mode or
   * when the set is empty.
   */
  public void printUpdatingAssignedLicenses(
      final Set<License> originalLicenses,
      final Set<License> updatedLicenses,
      final LicenseThreatGroupCache ltgCache,
      final Map<String, Organization> ownerIdToOrg) {
    if (!silentMode && !updatedLicenses.isEmpty()) {
      // A TreeSet sorts the statements and drops duplicates, so two updated licenses with the same
      // owner and group pair produce a single line.
      Set<String> updateStatements = new TreeSet<>();

      textDisplay.printf("Updating '%s':\n", updatedLicenses.iterator().next().getLicenseId());
      for (License updatedLicense : updatedLicenses) {
        // The old groups are those of the original licenses with the same owner, so an owner with
        // two original assignments yields two lines for each updated license.
        Set<String> oldLtgIds = originalLicenses.stream().filter(l -> l.getOwnerId().equals(updatedLicense.getOwnerId()))
            .map(License::getLicenseThreatGroupId)
            .collect(Collectors.toSet());

        for (String oldLtgId : oldLtgIds) {
          updateStatements
              .add(String.format("\t'%s' : '%s' -> '%s'\n",
                  ownerIdToOrg.get(updatedLicense.getOwnerId()).getName(),
                  ltgCache.getByLtgId(oldLtgId).getName(),
                  ltgCache.getByLtgId(updatedLicense.getLicenseThreatGroupId()).getName()));
        }
      }

      for (String statement : updateStatements) {
        textDisplay.printf(statement);
      }
      textDisplay.printf("\n");
    }
  }

  /**
   * In silent mode nothing is shown, and force-review alone decides the answer. Force-review or
   * default mode prints the prompt and answers yes without reading input.
   */
  public boolean promptReviewLtgUpdates() {
    boolean defaultValue = true;
    if (silentMode) {
      return forceReviewMode;
    }

    String prompt = "\n\nReview LTG updates? [Y/n] ";
    if (forceReviewMode || defaultMode) {
      textDisplay.printf(prompt + "\n\n");
      return defaultValue;
    }

    boolean result = textDisplay.readLine(prompt).matches(YES_REGEX);
    textDisplay.printf("\n");
    return result;
  }

  /**
   * Silent mode without force-review approves without printing anything. Otherwise the new and
   * updated licenses are listed first, so the user sees them before answering. Force-review always
   * waits for typed input, even in default mode.
   */
  public boolean promptApproveLtgUpdates(
      final Map<String, Organization> ownerIdToOrganization,
      final LicenseThreatGroupCache ltgCache,
      final LicenseCache updatedLicenses,
      final Set<License> newLicenses) {
    boolean defaultValue = true;
    if (!forceReviewMode && silentMode) {
      return defaultValue;
    }

    printNewlyAddedLicenses(ltgCache, newLicenses);
    printUpdatedLicenses(ownerIdToOrganization, ltgCache, updatedLicenses);

    String prompt = "\n\nApprove LTG updates? [Y/n] ";
    if (!forceReviewMode && defaultMode) {
      textDisplay.printf(prompt + "\n\n");
      return defaultValue;
    }

    boolean result = textDisplay.readLine(prompt).matches(YES_REGEX);
    textDisplay.printf("\n");
    return result;
  }

  /**
   * Groups the updated licenses of each organization by group id and prints a block only for
   * organizations that have at least one. Licenses whose owner is not a key of the map are not
   * printed.
   */
  private void printUpdatedLicenses(
      final Map<String, Organization> ownerIdToOrganization,
      final LicenseThreatGroupCache ltgCache,
      final LicenseCache updatedLicenses) {

    if (updatedLicenses.getLicenses().isEmpty()) {
      return;
    }

    textDisplay.printf("Updated licenses:\n");
    for (Organization org : ownerIdToOrganization.values()) {
      Map<String, Set<License>> ltgIdToLicenses = updatedLicenses.getLicenses().stream()
          .filter(l -> l.getOwnerId().equals(org.getId()))
          .collect(Collectors.groupingBy(License::getLicenseThreatGroupId,
              Collectors.toSet()));

      if (!ltgIdToLicenses.isEmpty()) {
        textDisplay.printf("\n%s", org.getName());
        printLtgLicenses(ltgCache, ltgIdToLicenses);
      }
    }
  }

  private void printNewlyAddedLicenses(final LicenseThreatGroupCache ltgCache, final Set<License> newLicenses) {
    if (newLicenses.isEmpty()) {
      return;
    }

    // Groups the new licenses by group id without filtering by owner; the heading presents them
    // all as belonging to the root organization.
    Map<String, Set<License>> ltgIdToLicenses = newLicenses.stream()
        .collect(Collectors.groupingBy(License::getLicenseThreatGroupId, Collectors.toSet()));

    textDisplay.printf("New licenses added to Root Organization:\n");
    printLtgLicenses(ltgCache, ltgIdToLicenses);

    textDisplay.printf("\n");
  }

  /**
   * Prints each group's name, then its license ids sorted and de-duplicated through a TreeSet;
   * groups appear in the map's iteration order.
   */
  private void printLtgLicenses(final LicenseThreatGroupCache ltgCache,
                                final Map<String, Set<License>> ltgIdToLicenses) {
    for (Map.Entry<String, Set<License>> entry : ltgIdToLicenses.entrySet()) {
      textDisplay.printf("\n\t%s\n", ltgCache.getByLtgId(entry.getKey()).getName());

      Set<String> modifiedLicenses = new TreeSet<>();
      entry.getValue().forEach(l -> modifiedLicenses.add((String.format("\t\t%s\n", l.getLicenseId()))));
      modifiedLicenses.forEach(s -> textDisplay.printf(s));
    }
  }
}
