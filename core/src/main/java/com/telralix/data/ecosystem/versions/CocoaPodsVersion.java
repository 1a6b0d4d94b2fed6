/*
 * Parses a CocoaPods version string with Aether's GenericVersionScheme and orders versions by that
 * parsed form, keeping the original text for display. Comparison works only against another
 * CocoaPodsVersion; any other Version type is rejected with IllegalArgumentException.
 */
package com.telralix.data.ecosystem.versions;

import java.util.Objects;

import org.eclipse.aether.util.version.GenericVersionScheme;
import org.eclipse.aether.version.InvalidVersionSpecificationException;

public class CocoaPodsVersion
    implements Version
{
  private final org.eclipse.aether.version.Version internalVersion;

  private final String versionString;

  public CocoaPodsVersion(final String versionString) {
    // Input that StringUtils.isEmpty flags is refused before the scheme sees it, and scheme parse
    // failures are rewrapped as VersionFormatException.
    if (StringUtils.isEmpty(versionString)) {
      throw new VersionFormatException("Attempted to parse blank CocoaPods version string");
    }
    this.versionString = versionString;
    try {
      internalVersion = new GenericVersionScheme().parseVersion(versionString);
    }
    catch (InvalidVersionSpecificationException e) {
      throw new VersionFormatException(e);
    }
  }

  public String getVersionString() {
    return versionString;
  }

  @Override
  public int compareTo(Version that) {
    Objects.requireNonNull(that);
    if (that instanceof CocoaPodsVersion) {
      CocoaPodsVersion cpv = (CocoaPodsVersion) that;
      // Ordering uses only the parsed form, so two strings the scheme treats as equal compare as 0
      // even when their text differs.
      return this.internalVersion.compareTo(cpv.internalVersion);
    }
    throw new IllegalArgumentException(that.getClass().getSimpleName() +
        " is not a CocoaPodsVersion");
  }

  @Override
  public String toString() {
    return "CocoaPodsVersion{" +
        "internalVersion=" + internalVersion +
        ", versionString='" + versionString + '\'' +
        '}';
  }
}
