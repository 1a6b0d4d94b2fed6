/*
 * Streams a package.json with Jackson and gathers, per dependency section, each package name, its
 * version requirement, its line number and that line's text into one NpmDependencyModel. Tokens
 * are read one at a time, and any field named as one of the four sections is followed into its
 * object entry by entry. The line text comes from a ManifestFileReader over the same file. A read
 * failure is logged, and the model built so far is still returned.
 */
package com.telralix.nexus.iq.manifests.npm;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.telralix.nexus.iq.manifests.ManifestParser;
import com.telralix.nexus.iq.manifests.utils.ManifestFileReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses & creates {@link NpmDependencyModel} from {@link Path} to a package.json
 *
 * Leverages {@link JsonParser} which will produce tokens as required, but doesn't read the entire file into memory,
 * which will support large package.json files, with many dependencies.
 */
public class NpmManifestParser
    implements ManifestParser<NpmDependencyModel>
{
  private static final Logger log = LoggerFactory.getLogger(NpmManifestParser.class);

  /**
   * Section names are matched at any depth in the document, because the token loop below does not
   * track nesting.
   */
  private static final List<String> DEPENDENCY_ATTRIBUTES =
      ImmutableList.of("dependencies", "devDependencies", "peerDependencies", "optionalDependencies");

  private final JsonFactory jsonFactory;

  public NpmManifestParser() {
    this.jsonFactory = new JsonFactory();
  }

  @VisibleForTesting
  NpmManifestParser(final JsonFactory jsonFactory) {
    this.jsonFactory = jsonFactory;
  }

  @Override
  public List<NpmDependencyModel> convertToModels(final Collection<Path> manifestPaths) {
    return manifestPaths.stream().map(this::convertToModel).collect(Collectors.toList());
  }

  @Override
  @SneakyThrows
  public NpmDependencyModel convertToModel(final Path manifestPath) {
    File manifest = manifestPath.toFile();
    NpmDependencyModel model = new NpmDependencyModel();
    model.setManifestPath(manifestPath);

    ManifestFileReader packageJsonReader = new ManifestFileReader(manifest.getAbsoluteFile().toPath());
    try (JsonParser jsonParser = jsonFactory.createParser(manifest)) {
      // At the end of input nextToken returns null and the parser closes itself, which ends this
      // loop.
      while (!jsonParser.isClosed()) {
        JsonToken jsonToken = jsonParser.nextToken();
        if (!JsonToken.FIELD_NAME.equals(jsonToken)) {
          continue;
        }

        String fieldName = jsonParser.currentName();
        if (!DEPENDENCY_ATTRIBUTES.contains(fieldName)) {
          continue;
        }

        jsonParser.nextToken(); // move to {

        // Each pass starts on an entry name and then steps to its value; an empty section such as
        // "devDependencies": {} meets END_OBJECT at once and adds nothing.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String dependencyName = jsonParser.currentName();
          // The location is taken while still on the name token, so its line number picks the line
          // that holds this dependency entry.
          JsonLocation jsonLocation = jsonParser.currentLocation();
          jsonParser.nextToken();
          String dependencySemVer = jsonParser.getValueAsString();
          String currentLine = packageJsonReader.getLine(jsonLocation.getLineNr());
          NpmDependencyLocationInfo dependencyInfo =
              new NpmDependencyLocationInfo(dependencyName, dependencySemVer, jsonLocation.getLineNr(), currentLine);
          model.addDependencyLocationInfoToSection(fieldName, dependencyInfo);
        }
      }
    }
    catch (IOException e) {
      log.error("Error reading from path: {}", manifestPath, e);
    }
    return model;
  }
}
