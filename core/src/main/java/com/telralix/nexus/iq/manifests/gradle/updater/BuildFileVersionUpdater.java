/*
 * Rewrites a dependency or property version in a Gradle build file by streaming it into a
 * temporary sibling file that is then moved over the original. The change's model element gives
 * the line and column span to edit: lines outside it are copied as read, and lines inside it are
 * buffered and emitted once as a rebuilt fragment. The fragment helpers split the span into
 * before, middle and after text, and the version is replaced only in the middle.
 */
package com.telralix.nexus.iq.manifests.gradle.updater;

import com.telralix.insight.scan.tools.manifests.gradle.model.ExternalDependency;
import com.telralix.insight.scan.tools.manifests.gradle.model.LocationAware;
import com.telralix.insight.scan.tools.manifests.gradle.model.Property;
import com.telralix.insight.scan.tools.manifests.gradle.model.VersionConstraint;
import com.telralix.nexus.iq.manifests.ManifestUpdaterException;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdater;
import com.telralix.nexus.iq.manifests.utils.EndOfLineAwareBufferedReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkArgument;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

/**
 * Updates the version for build.gradle files.
 */
public class BuildFileVersionUpdater
  implements ManifestVersionUpdater
{
  private final Logger log = LoggerFactory.getLogger(BuildFileVersionUpdater.class);

  @Override
  public Optional<Path> update(final ManifestVersionUpdate update, final String newVersion) {
    // Only BuildFileVersionUpdate is accepted; any other implementation fails with
    // IllegalArgumentException before any file is touched.
    checkArgument(update instanceof BuildFileVersionUpdate, "Parameter update must be of type BuildFileVersionUpdate");

    return updateUsingTemporaryFileThenReplaceExisting((BuildFileVersionUpdate) update, newVersion);
  }

  private Optional<Path> updateUsingTemporaryFileThenReplaceExisting(
      final BuildFileVersionUpdate update,
      final String newVersion)
  {
    // The temporary file sits in the manifest's directory under a fixed name, so a leftover file
    // with that name is overwritten.
    Path temporaryManifestPath = generateTemporaryManifestPath(update.getPath());

    try {
      updateVersion(update, newVersion, temporaryManifestPath.toFile());

      // Files.move returns the target, so success yields the manifest's own path; I/O failures
      // become ManifestUpdaterException, while argument checks propagate unchanged.
      return Optional.of(Files.move(temporaryManifestPath, update.getPath(), REPLACE_EXISTING));
    }
    catch (IOException e) {
      throw new ManifestUpdaterException("Unable to update Gradle Manifest.", e);
    }
    finally {
      // Runs on success and failure alike; after a successful move the temporary file is gone and
      // the delete does nothing.
      cleanupTemporaryFile(temporaryManifestPath);
    }
  }

  private void updateVersion(ManifestVersionUpdate update, String newVersion, File outputPath) throws IOException {
    checkArgument(!newVersion.isEmpty(), "New version string cannot be empty");
    checkArgument(update.getManifestChange() instanceof BuildFileChange, "ManifestChange must extend BuildFileChange");

    BuildFileChange change = (BuildFileChange) update.getManifestChange();
    LocationAware element = (LocationAware) change.getModelElement();

    // Rich versions: use the location of the 'strictly' or 'require' constraint
    if (change.getModelElement() instanceof ExternalDependency) {
      ExternalDependency dependency = (ExternalDependency) change.getModelElement();
      // For rich versions the span narrows to the strictly constraint, or to require when strictly
      // is absent, so only that constraint's text is rewritten.
      if (dependency.getVersion().getStrictly() != null) {
        element = dependency.getVersion().getStrictly();
      }
      else if (dependency.getVersion().getRequire() != null) {
        element = dependency.getVersion().getRequire();
      }
    }

    int lineCount = 0;
    try (EndOfLineAwareBufferedReader in = new EndOfLineAwareBufferedReader(new FileReader(update.getPath().toFile(), update.getManifestEncoding()));
         BufferedWriter out = new BufferedWriter(new FileWriter(outputPath, update.getManifestEncoding()))) {
      String line;

      List<String> linesToUpdate = new LinkedList<>();
      while ((line = in.readLine()) != null) {
        lineCount++;

        // Lines in the element's range are held back rather than written, because the rebuilt
        // fragment may need text from several lines.
        if (lineCount >= element.getLineNumber() && lineCount <= element.getLastLineNumber()) {
          linesToUpdate.add(line);

          // The fragment is written exactly once, when the span's last line arrives.
          if (lineCount == element.getLastLineNumber()) {
            out.write(getUpdatedFragment(linesToUpdate, change, newVersion));
          }
        }
        else {
          // Written without adding a separator, so the output's line breaks are whatever the
          // reader returns with each line.
          out.write(line);
        }
      }
    }
  }

  /**
   * PropertyChange edits a property definition; every other change is treated as a dependency and
   * its model element is cast to ExternalDependency.
   */
  private String getUpdatedFragment(final List<String> linesToUpdate, final BuildFileChange change, final String newVersion) {
    if (change instanceof PropertyChange) {
      return getUpdatedPropertyFragment(linesToUpdate, (Property) change.getModelElement(), newVersion);
    }
    else {
      return getUpdatedDependencyFragment(linesToUpdate, (ExternalDependency) change.getModelElement(), newVersion);
    }
  }

  private String getUpdatedPropertyFragment(final List<String> linesToUpdate, final Property property, final String newVersion) {
    String beforeFragment = getBeforeFragment(linesToUpdate, property);
    String fragmentToUpdate = getMidFragment(linesToUpdate, property);
    String afterFragment = getAfterFragment(linesToUpdate, property);

    // Replaces every occurrence of the old value inside the span only, so quotes stay: with value
    // 1.0 and new version 2.0, '1.0' becomes '2.0'.
    String updated = fragmentToUpdate.replace(property.getValue(), newVersion);

    return beforeFragment + updated + afterFragment;
  }

  private String getUpdatedDependencyFragment(
      final List<String> linesToUpdate,
      final ExternalDependency dependency,
      final String newVersion)
  {
    // Precedence is a plain version value first, then strictly, then require; with none of them
    // the buffered lines are returned joined unchanged.
    if (dependency.getVersion().getValue() != null) {
      return updateFragment(linesToUpdate, dependency, dependency.getVersion().getValue(), newVersion);
    }
    else {
      // Strictly
      VersionConstraint strictly = dependency.getVersion().getStrictly();
      if (strictly != null) {
        return updateFragment(linesToUpdate, strictly, strictly.getValue(), newVersion);
      }
      else {
        // require
        VersionConstraint require = dependency.getVersion().getRequire();
        if (require != null) {
          return updateFragment(linesToUpdate, require, require.getValue(), newVersion);
        }
        else {
          // Fallback: leave the lines unchanged
          return String.join("", linesToUpdate);
        }
      }
    }
  }

  private String updateFragment(
      final List<String> linesToUpdate,
      final LocationAware node,
      final String oldVersion,
      final String newVersion)
  {
    String beforeFragment = getBeforeFragment(linesToUpdate, node);
    String fragmentToUpdate = getMidFragment(linesToUpdate, node);
    String afterFragment = getAfterFragment(linesToUpdate, node);

    String updated = fragmentToUpdate.replace(oldVersion, newVersion);

    return beforeFragment + updated + afterFragment;
  }

  /**
   * Gets the text before the node on its first line.
   */
  private String getBeforeFragment(final List<String> linesToUpdate, final LocationAware node) {
    String firstLine = linesToUpdate.get(0);
    // Columns are 1-based, so a node at column 7 keeps the first six characters of its first line
    // as prefix.
    return firstLine.substring(0, node.getColumnNumber() - 1);
  }

  /**
   * Obtains the text covered by the node.
   */
  private String getMidFragment(final List<String> linesToUpdate, final LocationAware node) {
    // Single line
    if (linesToUpdate.size() == 1) {
      String line = linesToUpdate.get(0);

      // The last column points one past the node's end: on the line foo = '1.0' with columns 7 and
      // 12, substring(6, 11) gives '1.0' with its quotes.
      return line.substring(node.getColumnNumber() - 1, node.getLastColumnNumber() - 1);
    }
    else {
      // Multi-line
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < linesToUpdate.size(); i++) {
        String line = linesToUpdate.get(i);
        if (i == 0) {
          // The first line contributes from the node's start column onward; middle lines go in
          // whole, and the last line stops at the end column.
          builder.append(line.substring(node.getColumnNumber() - 1));
        }
        else if (i < linesToUpdate.size() - 1) {
          builder.append(line);
        }
        else {
          builder.append(line.substring(0, node.getLastColumnNumber() - 1));
        }
      }
      return builder.toString();
    }
  }

  /**
   * Gets the text after the node on its last line.
   */
  private String getAfterFragment(final List<String> linesToUpdate, final LocationAware node) {
    String lastLine = linesToUpdate.get(linesToUpdate.size() - 1);
    return lastLine.substring(node.getLastColumnNumber() - 1);
  }

  private void cleanupTemporaryFile(final Path updatedManifestPath) {
    try {
      Files.deleteIfExists(updatedManifestPath);
    }
    catch (IOException e) {
      // A failed delete is only logged, so it never replaces the update's result or an exception
      // already being thrown.
      log.warn("Unable to clean up temp file: " + updatedManifestPath.toString(), e);
    }
  }

  private Path generateTemporaryManifestPath(final Path inputFile) {
    return inputFile.resolveSibling("BuildFileVersionUpdater.tmp");
  }
}
