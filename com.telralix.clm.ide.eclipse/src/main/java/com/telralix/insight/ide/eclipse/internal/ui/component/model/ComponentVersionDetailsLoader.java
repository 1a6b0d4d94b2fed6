/*
 * Turns one ComponentVersionInfo into a row model for each listed version, plus remediation
 * options grouped by version string, all built once in the constructor. Remediation options are
 * loaded first because the version loop looks them up by version to attach remediation types to
 * each row. The version equal to the identifier's "version" entry is flagged as in use, both on
 * its row and on its options. When the info is null or lists no versions, both collections stay
 * empty.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

import com.telralix.clm.dto.model.component.ComponentDetails;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo;
import com.telralix.clm.dto.model.remediation.RemediationChangeOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Prepares version details and remediation options from allVersionsInfo.
 */
public class ComponentVersionDetailsLoader
{
  private final ComponentVersionInfo allVersionsInfo;
  private final ComponentIdentifier identifier;
  private List<ComponentVersionDetailsModel> componentVersions = new ArrayList<>();
  /**
   * Keyed by the recommended version string. Each list keeps that version's options in the order
   * the remediation data lists them.
   */
  private Map<String, List<RemediationOptionModel>> remediationOptions = new HashMap<>();

  public ComponentVersionDetailsLoader(final ComponentVersionInfo allVersionsInfo, final ComponentIdentifier identifier) {
    this.allVersionsInfo = allVersionsInfo;
    this.identifier = identifier;
    if(this.areVersionsValid(allVersionsInfo)) {
      // Must run before loadComponentVersionDetails, which reads this map. In the other order
      // every row would be left without remediation types.
      this.remediationOptions = this.loadRemediationOptions();
      this.componentVersions = this.loadComponentVersionDetails();
    }
  }

  private boolean areVersionsValid(final ComponentVersionInfo allVersionsInfo) {
    // Only the version list is checked. The remediation data is read unconditionally once this
    // passes.
    if(allVersionsInfo == null || allVersionsInfo.getAllVersions()==null || allVersionsInfo.getAllVersions().isEmpty()) {
      return false;
    }
    return true;
  }

  public List<ComponentVersionDetailsModel> getComponentVersions() {
    return componentVersions;
  }

  public List<RemediationOptionModel> getRemediationOptions() {
    // Flattens the per-version lists into one list. The order across versions follows HashMap
    // iteration, not version order.
    return this.remediationOptions.values().stream()
        .flatMap(list -> list.stream())
        .collect(Collectors.toList());
  }

  public ComponentVersionDetailsModel getComponentVersionInUse() {
    // Returns the first row flagged in use. Optional.get throws NoSuchElementException when no row
    // is flagged, for example when the loader was built from empty info.
    return this.getComponentVersions().stream().filter(data -> data.isInUse()).findFirst().get();
  }

  public ComponentVersionDetailsModel getComponentByVersion(final String version) {
    // Uses an exact, case-sensitive string match. It throws NoSuchElementException in the same way
    // when no row has that version.
    return this.getComponentVersions().stream().filter(data -> data.getVersion().equals(version)).findFirst().get();
  }

  private Map<String, List<RemediationOptionModel>> loadRemediationOptions() {
    final Map<String, List<RemediationOptionModel>> remediationOptions = new HashMap<>();

    for (final RemediationChangeOption option : allVersionsInfo.getRemediation().getVersionChanges()) {
      // The recommended version is read from the option's component identifier under the "version"
      // coordinate, the same key used for the in-use comparison.
      final String remediationVersion = option.getData().getComponent().getComponentIdentifier().get("version");
      final boolean isRemediationVersionInUse = remediationVersion.equals(identifier.get("version"));
      // RemediationTypeModel.get returns null for an unrecognized type string, so an option can
      // carry a null type.
      final RemediationTypeModel remediation = RemediationTypeModel.get(option.getType());
      final RemediationOptionModel remediationOption = new RemediationOptionModel(remediationVersion, remediation, isRemediationVersionInUse);

      // For example, two options recommending "2.0" end up as a single map entry holding a list of
      // size 2.
      List<RemediationOptionModel> remediationsForVersion = remediationOptions.getOrDefault(remediationVersion, new ArrayList<>());
      remediationsForVersion.add(remediationOption);

      // if we've added the first remediation, make sure we add the mapping from version->[remediation,...]
      // from this point on, the map will hold onto the list of remediations in a mutable form
      if (remediationsForVersion.size() == 1) {
        remediationOptions.put(remediationVersion, remediationsForVersion);
      }
    }
    return remediationOptions;
  }

  private List<ComponentVersionDetailsModel> loadComponentVersionDetails() {
    final List<ComponentVersionDetailsModel> versionDetailsList = new ArrayList<>();

    for (final ComponentDetails componentDetails : allVersionsInfo.getAllVersions()) {
      if(componentDetails == null) {
        // skip missing version entries
        continue;
      }

      final ComponentVersionDetailsModel details = this.createComponentVersionDetail(componentDetails);

      // A row is in use when its version string equals the identifier's version. Duplicate version
      // entries would each be flagged.
      if (details.getVersion().equals(identifier.get("version"))) {
        details.setInUse(true);
      }

      // Versions with no remediation options keep remediationTypes null rather than an empty list.
      final List<RemediationOptionModel> options = this.remediationOptions.get(details.getVersion());

      if(options != null) {
        // For example, options for "2.0" of types NEXT_NON_FAILING and NEXT_NO_VIOLATIONS give
        // that row [NEXT_NON_FAILING, NEXT_NO_VIOLATIONS].
        final List<RemediationTypeModel> remediationTypes = options.stream()
            .map(option -> option.getRemediationType())
            .collect(Collectors.toList());
        details.setRemediationTypes(remediationTypes);
      }

      versionDetailsList.add(details);
    }

    return versionDetailsList;
  }

  private ComponentVersionDetailsModel createComponentVersionDetail(final ComponentDetails componentDetails) {
    final String version = ComponentDetailsMapper.getVersion(componentDetails);
    final ThreatLevelModel threatLevel = this.getThreatLevel(componentDetails);
    final BreakingChangesModel breakingChanges = this.getBreakingChanges(componentDetails);
    // The relative popularity can be null. The row constructor turns null into -1.
    final Integer popularity = componentDetails.getRelativePopularity();
    return new ComponentVersionDetailsModel(version, threatLevel, breakingChanges, popularity);
  }

  private BreakingChangesModel getBreakingChanges(final ComponentDetails componentDetails) {
    return BreakingChangesModel.getValue(componentDetails.getBreakingChangesCount());
  }

  private ThreatLevelModel getThreatLevel(final ComponentDetails componentDetails) {
    // The mapper's highest policy threat number is bucketed by ThreatLevelModel.getValue. For
    // example, 9 gives CRITICAL and null gives UNSPECIFIED.
    final Integer threatLevel = ComponentDetailsMapper.getHighestPolicyThreatNumber(componentDetails);
    return ThreatLevelModel.getValue(threatLevel);
  }

}
