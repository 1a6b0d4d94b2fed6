/*
 * Applies one version change to a package.json. NpmManifestChannelWriter writes the changed
 * content to a temporary file beside the manifest, and that file is then moved over the original.
 * The byte offset recorded during the search tells the writer where the version sits. A failure
 * surfaces as ManifestUpdaterException, and the temporary file is removed in every case.
 */
package com.telralix.nexus.iq.manifests.npm;

import com.google.common.base.Preconditions;
import com.telralix.nexus.iq.manifests.ManifestUpdaterException;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdater;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class NpmManifestUpdater
    implements ManifestVersionUpdater
{
  private final Logger log = LoggerFactory.getLogger(NpmManifestUpdater.class);

  private final NpmManifestChannelWriter writer;

  public NpmManifestUpdater(final NpmManifestChannelWriter writer) {
    this.writer = writer;
  }

  @Override
  public Optional<Path> update(final ManifestVersionUpdate update, final String newVersion) {
    // Only an NpmVersionUpdate is accepted; its change is always an NpmManifestChange, so the cast
    // on the next line holds.
    Preconditions.checkArgument(update instanceof NpmVersionUpdate,
        "Parameter update must be of type NpmManifestChange");

    long byteOffset = ((NpmManifestChange) update.getManifestChange()).getJsonLocation().getByteOffset();

    return updateUsingTemporaryFileThenReplaceExisting((NpmVersionUpdate) update, newVersion, byteOffset);
  }

  @Nonnull
  private Optional<Path> updateUsingTemporaryFileThenReplaceExisting(
      final NpmVersionUpdate update,
      final String newVersion,
      final long versionOffsetInBytes)
  {
    Path temporaryManifestPath = generateTemporaryManifestPath(update.getPath());
    Charset encoding = update.getManifestEncoding();
    try {
      writer.updateVersion(update, newVersion, versionOffsetInBytes, temporaryManifestPath, encoding);
      // Files.move returns the target path, so on success the Optional holds the manifest's own
      // path.
      return Optional.of(Files.move(temporaryManifestPath, update.getPath(), StandardCopyOption.REPLACE_EXISTING));
    }
    catch (IOException e) {
      // The wrapper is thrown from a method that declares no checked exceptions, so
      // ManifestUpdaterException must be unchecked.
      throw new ManifestUpdaterException("Unable to update NPM Manifest.", e);
    }
    finally {
      // After a successful move the temporary file is gone and deleteIfExists does nothing; after
      // a failure it removes any partial output.
      cleanupTemporaryFile(temporaryManifestPath);
    }
  }

  private void cleanupTemporaryFile(final Path updatedManifestPath) {
    try {
      Files.deleteIfExists(updatedManifestPath);
    }
    catch (IOException e) {
      log.error("Unable to clean up temp file: " + updatedManifestPath.toString(), e);
    }
  }

  private Path generateTemporaryManifestPath(final Path inputFile) {
    // The temporary file is placed in the manifest's own directory, so the move replaces the file
    // within that one directory.
    return inputFile.resolveSibling("NpmManifestUpdater.tmp");
  }
}
