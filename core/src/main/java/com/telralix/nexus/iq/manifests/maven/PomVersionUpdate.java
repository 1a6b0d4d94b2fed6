/*
 * Holds one pending change to a Maven POM: the file path, the PomChange to apply, and the charset
 * used to read and write that file. The constructor rejects a null path or change and resolves the
 * encoding name once. An absent or illegal encoding name falls back to UTF-8, so
 * getManifestEncoding never returns null. Equality and hashing use only the path and the change.
 */
package com.telralix.nexus.iq.manifests.maven;

import com.google.common.base.Preconditions;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maven POM-specific implementation of {@link com.telralix.nexus.iq.manifests.ManifestVersionUpdate}
 */
@ParametersAreNonnullByDefault
public class PomVersionUpdate implements ManifestVersionUpdate {

  private final Path path;
  private final PomChange change;
  private final Charset modelEncoding;
  private final Logger log = LoggerFactory.getLogger(PomVersionUpdate.class);

  /**
   *
   * @param path The path to the POM file that contains the dependency
   * @param change The pom change properties
   * @param modelEncoding The encoding used in the XML file
   */
  public PomVersionUpdate(Path path, PomChange change, @Nullable String modelEncoding) {
    this.path = Preconditions.checkNotNull(path);
    this.change = Preconditions.checkNotNull(change);
    // Resolved eagerly, so a null name becomes UTF-8 and a name such as "ISO-8859-1" becomes that
    // charset.
    this.modelEncoding = parseModelEncoding(modelEncoding);
  }

  @Override
  public Path getPath() {
    return path;
  }

  @Override
  public PomChange getManifestChange() {
    return change;
  }

  @Override
  public Charset getManifestEncoding() {
    return modelEncoding;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PomVersionUpdate that = (PomVersionUpdate) o;
    // The encoding takes no part here, so two updates that differ only in charset are equal;
    // hashCode uses the same two fields.
    return Objects.equals(path, that.path) && Objects.equals(change, that.change);
  }

  @Override
  public int hashCode() {
    return Objects.hash(path, change);
  }

  @Override
  public String toString() {
    return "PomVersionUpdate{" +
        "path=" + path +
        ", change='" + change + '\'' +
        '}';
  }

  private Charset parseModelEncoding(@Nullable String modelEncoding) {
    try {
      // Charset.forName signals both malformed and unsupported names with subclasses of
      // IllegalArgumentException, so the single catch covers both cases.
      return Charset.forName(Optional.ofNullable(modelEncoding).orElse(StandardCharsets.UTF_8.name()));
    }
    catch (IllegalArgumentException e) {
      log.warn("Illegal charset '" + modelEncoding + "'. Falling back to UTF-8.", e);
      return StandardCharsets.UTF_8;
    }
  }
}
