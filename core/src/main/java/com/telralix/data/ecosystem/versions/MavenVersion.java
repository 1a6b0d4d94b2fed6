/*
 * Parses a Maven version with Aether's GenericVersionScheme and orders versions by the parsed
 * result. It compares only against another MavenVersion and rejects any other Version type with
 * IllegalArgumentException.
 */
package com.telralix.data.ecosystem.versions;

import java.util.Objects;

import org.eclipse.aether.util.version.GenericVersionScheme;
import org.eclipse.aether.version.InvalidVersionSpecificationException;

public class MavenVersion
    implements Version
{
  private final org.eclipse.aether.version.Version internalVersion;

  public MavenVersion(final String version) {
    try {
      // Input goes straight to the scheme, and its InvalidVersionSpecificationException is
      // rewrapped as VersionFormatException.
      internalVersion = new GenericVersionScheme().parseVersion(version);
    }
    catch (InvalidVersionSpecificationException e) {
      throw new VersionFormatException(e);
    }
  }

  @Override
  public int compareTo(Version that) {
    Objects.requireNonNull(that);
    if (that instanceof MavenVersion) {
      MavenVersion mavenVersion = (MavenVersion) that;
      return internalVersion.compareTo(mavenVersion.internalVersion);
    }
    throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a MavenVersion");
  }
}
