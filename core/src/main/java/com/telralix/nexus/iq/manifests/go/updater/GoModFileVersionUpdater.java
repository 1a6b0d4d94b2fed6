/*
 * Rewrites the version of one dependency in a go.mod file. The original is copied line by line
 * into a sibling temporary file, with only the line named by the dependency's version position
 * edited, and the copy is then moved over the original. The temporary file is deleted afterwards
 * whether or not the move succeeded. Column positions captured by the parser decide which
 * characters are replaced.
 */
package com.telralix.nexus.iq.manifests.go.updater;

import com.google.common.base.Preconditions;
import com.telralix.nexus.iq.manifests.ManifestUpdaterException;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdater;
import com.telralix.nexus.iq.manifests.go.model.GoDependency;
import com.telralix.nexus.iq.manifests.go.model.GoVersion;
import com.telralix.nexus.iq.manifests.utils.EndOfLineAwareBufferedReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoModFileVersionUpdater
    implements ManifestVersionUpdater
{
  private final Logger log = LoggerFactory.getLogger(GoModFileVersionUpdater.class);
  
  @Override
  public Optional<Path> update(final ManifestVersionUpdate versionUpdate, final String newVersion) {
    // Only GoModFileVersionUpdate is accepted, and a null newVersion fails on isEmpty before any
    // file is touched.
    Preconditions.checkArgument(versionUpdate instanceof GoModFileVersionUpdate,
        "Parameter 'versionUpdate' must be of type GoModFileVersionUpdate");
    Preconditions.checkArgument(!newVersion.isEmpty(), "New version string cannot be empty");

    return updateUsingTemporaryFileThenReplaceExisting((GoModFileVersionUpdate) versionUpdate, newVersion);
  }

  private Optional<Path> updateUsingTemporaryFileThenReplaceExisting(final GoModFileVersionUpdate update, final String newVersion) {
    Path temporaryManifestPath = generateTemporaryManifestPath(update.getPath());
    
    try {
      updateVersion(update, newVersion, temporaryManifestPath.toFile());
      // REPLACE_EXISTING lets the move overwrite the original go.mod, and the returned path is the
      // original's location.
      return Optional.of(Files.move(temporaryManifestPath, update.getPath(), StandardCopyOption.REPLACE_EXISTING));
    }
    catch (final IOException e) {
      // I/O failures are rethrown unchecked, and the finally block still removes the partial
      // temporary file.
      throw new ManifestUpdaterException("Unable to update Go Manifest.", e);
    }
    finally {
      cleanupTemporaryFile(temporaryManifestPath);
    }
  }

  private void updateVersion(final ManifestVersionUpdate update, final String newVersion, final File outputPath)
      throws IOException
  {
    Preconditions.checkArgument(update.getManifestChange() instanceof GoModFileChange,
        "ManifestChange must extend GoModFileChange");
    GoModFileChange change = (GoModFileChange) update.getManifestChange();
    // The element must be a GoDependency, or the cast throws ClassCastException.
    GoDependency element = (GoDependency) change.getModelElement();
    GoVersion version = element.getVersion();

    if (version == null)
      return;

    // Counting starts at one so that it lines up with ANTLR's one-based line numbers.
    int lineNumber = 0;
    try (
        EndOfLineAwareBufferedReader in = new EndOfLineAwareBufferedReader(new FileReader(update.getPath().toFile(), update.getManifestEncoding()));
        BufferedWriter out = new BufferedWriter(new FileWriter(outputPath, update.getManifestEncoding()))
    ) {
      String line;
      while((line = in.readLine()) != null) {
        lineNumber++;
        // Both bounds name the same line, so exactly that one line is rewritten.
        if(lineNumber >= version.getLineNumber() && lineNumber <= version.getLineNumber()) {
          out.write(getUpdatedFragment(line, version, newVersion));
        }
        else {
          out.write(line);
        } 
      }
    }
  }
  
  /**
   * Splits the line at the stored one-based, end-exclusive columns and replaces only inside the
   * middle span, so the same text elsewhere on the line stays untouched. For "require
   * example.com/m v1.2.3", columns 23 to 29 give the prefix substring(0, 22), the span "v1.2.3"
   * from substring(22, 28), and an empty rest. A null value leaves the line as it is.
   */
  private String getUpdatedFragment(final String lineToUpdate, final GoVersion version, final String newVersion) {
    if(version.getValue() != null) {
      StringBuilder builder = new StringBuilder();
      builder.append(lineToUpdate.substring(0, version.getStartColumnNumber() - 1))
          .append(lineToUpdate.substring(version.getStartColumnNumber() - 1, version.getEndColumnNumber() - 1).replace(version.getValue(), newVersion))
          .append(lineToUpdate.substring(version.getEndColumnNumber() - 1));
      return builder.toString();
    }
    return lineToUpdate;
  }

  private void cleanupTemporaryFile(final Path updatedManifestPath) {
    try {
      Files.deleteIfExists(updatedManifestPath);
    }
    catch (IOException e) {
      log.warn("Unable to delete temp file: " + updatedManifestPath.toString(), e);
    }
  }

  private Path generateTemporaryManifestPath(final Path inputFile) {
    // The fixed name sits beside the input, so the move stays within the same directory.
    return inputFile.resolveSibling(GoModFileVersionUpdater.class.getSimpleName() + ".tmp");
  }
}
