package com.telralix.insight.brain.ltg.updater;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.insight.brain.ltg.updater.io.LicenseUpdateReader;
import com.telralix.insight.brain.ltg.updater.model.License;
import com.telralix.insight.brain.ltg.updater.model.LicenseThreatGroup;
import com.telralix.insight.brain.ltg.updater.model.LicenseUpdate;
import com.telralix.insight.brain.ltg.updater.utilities.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core application component used to update reference policy JSON files with new license data.
 */
@Singleton
public class ReferencePolicyUpdater {

  private static final Logger LOG = LoggerFactory.getLogger(ReferencePolicyUpdater.class.getName());

  /**
   * Top-level policy JSON keys. The array under LICENSES is replaced as a whole on output, while
   * every other key is written back as it was read.
   */
  private static final String LICENSE_THREAT_GROUPS_KEY = "licenseThreatGroups";
  private static final String LICENSES = "licenseThreatGroupLicenses";

  private final ObjectMapper json;

  @Inject
  public ReferencePolicyUpdater(final ObjectMapper json) {
    this.json = json;
  }

  /**
   * Update a reference policy json file at the given file path with new licenses from the license update csv.
   *
   * The newly updated policy will be output to the given output file path.
   */
  public void update(final Path policyFilePath, final Path licenseUpdateCsv, final Path outputFilePath)
      throws IOException {
    LOG.info("Updating policy file '{}' with license updates from '{}' and writing out to: {}.",
             policyFilePath.getFileName(), licenseUpdateCsv.getFileName(), outputFilePath.toAbsolutePath());
    // get the policy file
    final JsonNode policyFile = json.readTree(policyFilePath.toFile());

    // get the LTGs and licenses in the policy file
    final Map<String, LicenseThreatGroup> ltgs = getLicenseThreatGroups(policyFile);
    // Licenses are keyed by license id, and update rows are matched against that key by short
    // name. If the file holds duplicate ids, the last one read wins.
    final Map<String, License> licenses = getLicenses(policyFile);

    // update the licenses map with the update CSV
    this.updateLicenses(ltgs, licenses, licenseUpdateCsv);

    // update the policy json licenses with the updated license map
    this.updatePolicyJson(policyFile, licenses);

    // write out the output file
    this.writeOutputFile(policyFile, outputFilePath);
  }

  /**
   * Write out the newly updated JSON file as the output.
   */
  private void writeOutputFile(final JsonNode updatedPolicyJson, final Path outputFilePath) throws IOException {
    // if the given output file already exists, delete it so that we can overwrite it
    final File outFile = outputFilePath.toAbsolutePath().toFile();
    // The path is made absolute first, so getParentFile() is never null, even for a bare name such
    // as "out.json". The results of delete(), mkdirs() and createNewFile() are not checked.
    if (outFile.exists()) {
      LOG.info("Output file already exists, overwriting '{}'.", outFile.toPath().getFileName());
      outFile.delete();
    }

    // if we need to make the parent directory, do it, this also handles the current directory case
    outFile.getParentFile().mkdirs();
    outFile.createNewFile();

    // output the updated json file
    this.json.writerWithDefaultPrettyPrinter().writeValue(outFile, updatedPolicyJson);
  }

  /**
   * Updates the policy JSON licenses array with the given map of Licenses.
   *
   * The licenses in the policy file are not sorted, so we sort them here. This will help prevent diffs from things
   * looking horibly out of sync when updating.
   */
  private void updatePolicyJson(final JsonNode jsonPolicy, final Map<String, License> licenses) {
    // The map values are copied into a list so they can be sorted. Sorting by license id gives the
    // same output order on every run, which keeps diffs between runs small.
    final List<License> sortedLicenses = new ArrayList<>(licenses.values());

    // sort the licenses alphabetically
    sortedLicenses.sort(Comparator.comparing(License::getLicenseId));

    // convert to a set of json nodes
    final JsonNode jsonLicenses = this.json.valueToTree(sortedLicenses);

    // replace the licenses in the json doc, this allows us to be agnostic about any random attrs being dropped
    ((ObjectNode) jsonPolicy).replace(LICENSES, jsonLicenses);
  }

  /**
   * Update the given licenses with those contained in the given update CSV.
   */
  private void updateLicenses(final Map<String, LicenseThreatGroup> ltgs,
                              final Map<String, License> licenses,
                              final Path licenseUpdateCsv) throws IOException {

    // The reader is closed even if an update throws. An unknown LTG aborts the whole run before
    // anything is written, because the output is only written after this method returns.
    try (final LicenseUpdateReader updateReader = new LicenseUpdateReader(licenseUpdateCsv)) {
      for (final LicenseUpdate licenseUpdate : updateReader) {

        // If the CSV repeats a short name, the later row wins: the first row adds the license and
        // the next row updates it.
        if (licenses.containsKey(licenseUpdate.getShortName())) {
          this.updateExistingLicense(licenses, ltgs, licenseUpdate);
        }
        else {
          this.addNewLicense(licenses, ltgs, licenseUpdate);
        }
      }
    }
  }

  /**
   * Add a new license to the licenses based on the given license update.
   */
  private void addNewLicense(final Map<String, License> licenses,
                             final Map<String, LicenseThreatGroup> ltgs,
                             final LicenseUpdate licenseUpdate) {

    // first, lets validate that we are using valid LTG (do it by proxy in this case)
    this.validateLicenseThreatGroup(licenseUpdate.getLicenseThreatGroup(), ltgs);
    // The LTG was checked just above, so this lookup never returns null.
    final LicenseThreatGroup newLtg = ltgs.get(licenseUpdate.getLicenseThreatGroup());

    // construct the new license
    final License newLicense = new License(UUIDUtils.getRandomUUID(),
                                           newLtg.getOwnerId(),
                                           newLtg.getId(),
                                           licenseUpdate.getShortName());

    // A new license gets a random UUID and takes its owner from the LTG, not from the policy.
    licenses.put(newLicense.getLicenseId(), newLicense);

    LOG.info("Added new license '{}' with LTG: '{}'.", newLicense.getLicenseId(), newLtg.getName());
  }

  /**
   * Update an existing license with a new licence threat group.
   */
  private void updateExistingLicense(final Map<String, License> licenses,
                                     final Map<String, LicenseThreatGroup> ltgs,
                                     final LicenseUpdate licenseUpdate) {

    // first, lets validate that we are using valid LTG (do it by proxy in this case)
    this.validateLicenseThreatGroup(licenseUpdate.getLicenseThreatGroup(), ltgs);
    // The LTG was checked just above, so this lookup never returns null.
    final LicenseThreatGroup newLtg = ltgs.get(licenseUpdate.getLicenseThreatGroup());

    // get the old license so that we can copy the internal guid
    final License oldLicense = licenses.get(licenseUpdate.getShortName());

    // construct the new license, basically copying the old one but with the new ltg
    final License newLicense = new License(oldLicense.getId(),
                                           oldLicense.getOwnerId(),
                                           newLtg.getId(),
                                           oldLicense.getLicenseId());

    // The key is unchanged, so this replaces the old entry. The id and owner are kept and only the
    // LTG id changes.
    licenses.put(newLicense.getLicenseId(), newLicense);

    LOG.info("Updated license '{}' to new LTG: '{}'.", oldLicense.getLicenseId(), newLtg.getName());
  }

  /**
   * Validate the given LTG, ensuring that it exists in the given LTG map.
   */
  private void validateLicenseThreatGroup(final String ltg, final Map<String, LicenseThreatGroup> ltgs) {
    // The LTG is matched by exact, case-sensitive name. The message says "add" even when an
    // existing license is being updated.
    if (!ltgs.containsKey(ltg)) {
      throw new IllegalArgumentException(String.format("Unable to add license with unknown LTG, '%s'.", ltg));
    }
  }

  /**
   * Retrieve a license threat groups map, keyed by name, from the given policy file.
   */
  private Map<String, LicenseThreatGroup> getLicenseThreatGroups(final JsonNode policyFile) throws IOException {
    final Map<String, LicenseThreatGroup> results = new HashMap<>();

    // If the policy lacks this key, get() returns null and this line throws a
    // NullPointerException.
    final Iterator<JsonNode> nodes = policyFile.get(LICENSE_THREAT_GROUPS_KEY).elements();
    while (nodes.hasNext()) {
      final LicenseThreatGroup ltg = this.json.treeToValue(nodes.next(), LicenseThreatGroup.class);
      // LTGs are keyed by name because update rows refer to them by name. If two share a name, the
      // later one wins.
      results.put(ltg.getName(), ltg);
    }

    return results;
  }

  /**
   * Retrieve a license map, keyed by license id, from the given policy file.
   */
  Map<String, License> getLicenses(final JsonNode policyFile) throws IOException {
    // Package-private rather than private, unlike the other readers here.
    final Map<String, License> results = new HashMap<>();

    final Iterator<JsonNode> nodes = policyFile.get(LICENSES).elements();
    while (nodes.hasNext()) {
      final License license = this.json.treeToValue(nodes.next(), License.class);
      results.put(license.getLicenseId(), license);
    }

    return results;
  }
}
