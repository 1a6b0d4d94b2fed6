/*
 * Searches package.json files for dependency entries whose name equals a component's packageId and
 * whose version requirement the component's version satisfies. Each hit becomes an
 * NpmVersionUpdate that carries the entry's parse location. The token walk mirrors the manifest
 * parser: any field named as one of the four sections is followed into its object entry by entry.
 * A file that fails to open or parse is logged and adds nothing, so one bad manifest does not stop
 * the rest.
 */
package com.telralix.nexus.iq.manifests.npm;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonFactoryBuilder;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.StreamReadFeature;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.nexus.iq.manifests.ManifestUpdateFinder;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.semver4j.Semver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NpmManifestUpdateFinder
    implements ManifestUpdateFinder
{
  private static final Logger log = LoggerFactory.getLogger(NpmManifestUpdateFinder.class);

  private static final List<String> DEPENDENCY_ATTRIBUTES =
      ImmutableList.of("dependencies", "devDependencies", "peerDependencies", "optionalDependencies");

  private final JsonFactory jsonFactory;

  public NpmManifestUpdateFinder() {
    // INCLUDE_SOURCE_IN_LOCATION makes each JsonLocation keep a reference to its input source;
    // these locations travel inside NpmManifestChange, and their byte offsets drive the later
    // rewrite.
    this.jsonFactory = new JsonFactoryBuilder().enable(StreamReadFeature.INCLUDE_SOURCE_IN_LOCATION).build();
  }

  @VisibleForTesting
  NpmManifestUpdateFinder(final JsonFactory jsonFactory) {
    this.jsonFactory = jsonFactory;
  }

  @Override
  public List<ManifestVersionUpdate> findComponentInManifests(
      final ComponentIdentifier componentIdentifier,
      final Collection<Path> manifestPaths)
  {
    // The result follows the order of the given paths, and within each file the reversed order
    // built below.
    return manifestPaths.stream()
        .flatMap(m -> findComponentInManifest(m, componentIdentifier).stream())
        .collect(Collectors.toList());
  }

  private List<ManifestVersionUpdate> findComponentInManifest(
      final Path manifestPath,
      final ComponentIdentifier componentIdentifier)
  {
    log.debug("Processing NPM manifest '{}' looking for component '{}'", manifestPath, componentIdentifier);
    // FileNotFoundException and JsonParseException are caught before their superclass IOException,
    // as Java requires, so each gets its own message; in every case the caller gets an empty list
    // for this file.
    try {
      return findComponentInPackageJsonFile(manifestPath, componentIdentifier);
    }
    catch (FileNotFoundException e) {
      log.error("Path not found: {}", manifestPath, e);
    }
    catch (JsonParseException e) {
      log.error("Given path could not be read as a package.json: {}", manifestPath, e);
    }
    catch (IOException e) {
      log.error("An unknown IO error has occurred processing package.json: {}", manifestPath, e);
    }
    return Collections.emptyList();
  }

  private List<ManifestVersionUpdate> findComponentInPackageJsonFile(
      final Path manifestPath,
      final ComponentIdentifier componentIdentifier)
      throws IOException
  {
    List<ManifestVersionUpdate> updates = new ArrayList<>();
    // A parse error midway throws out of this method, so entries already matched in the same file
    // are dropped with it.
    try (JsonParser jsonParser = jsonFactory.createParser(manifestPath.toFile())) {
      while (!jsonParser.isClosed()) { // Until EOS
        JsonToken jsonToken = jsonParser.nextToken();
        if (!JsonToken.FIELD_NAME.equals(jsonToken)) {
          continue;
        }

        String fieldName = jsonParser.currentName();
        if (!DEPENDENCY_ATTRIBUTES.contains(fieldName)) {
          continue;
        }

        jsonParser.nextToken(); // move to {

        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String dependencyName = jsonParser.currentName();
          // Captured on the name token, before stepping to the value, and stored unchanged in the
          // change for the updater to use.
          JsonLocation jsonLocation = jsonParser.currentLocation();
          jsonParser.nextToken();
          String dependencySemVer = jsonParser.getValueAsString();

          if (dependencyMatches(fieldName, componentIdentifier, dependencyName, dependencySemVer)) {
            NpmManifestChange change = new NpmManifestChange(dependencyName, dependencySemVer, jsonLocation);
            ManifestVersionUpdate manifestVersionUpdate = new NpmVersionUpdate(manifestPath, change);
            updates.add(manifestVersionUpdate);
          }
        }
      }
    }
    // The updater rewrites at byte offsets read before any change, so the updates of one file run
    // from its end backwards: a version of another length then never shifts an offset still to use.
    Collections.reverse(updates);
    return updates;
  }

  /**
   * Returns true only when the name equals packageId exactly and the target version satisfies the
   * requirement. Any exception from the version check, such as an unparsable version, is logged as
   * a warning and yields false. For example, target 1.4.2 matches the requirement ^1.2.0 but not
   * ~1.2.0.
   */
  public boolean dependencyMatches(
      final String sectionName,
      final ComponentIdentifier componentIdentifier,
      final String dependencyName,
      final String dependencySemVer)
  {
    String packageName = componentIdentifier.get("packageId");
    if (!dependencyName.equals(packageName)) {
      return false;
    }

    String targetVersion = componentIdentifier.get("version");
    try {
      boolean result = satisfies(targetVersion, dependencySemVer);
      log.debug("Target version '{}' {} version requirement '{}' in section '{}'", targetVersion,
          (result ? "matches" : "does not match"), dependencySemVer, sectionName);
      return result;
    }
    catch (Exception e) {
      log.warn("Invalid semver style version number: {}", e.getMessage());
      return false;
    }
  }

  /**
   * A bare x or X requirement is rewritten to * before the range check, so it accepts any version;
   * every other requirement goes to Semver unchanged. For example, satisfies("2.0.0", "X") checks
   * 2.0.0 against *.
   */
  static boolean satisfies(final String targetVersion, final String versionRequirement) {
    String range = "x".equalsIgnoreCase(versionRequirement) ? "*" : versionRequirement;
    return new Semver(targetVersion).satisfies(range);
  }
}
