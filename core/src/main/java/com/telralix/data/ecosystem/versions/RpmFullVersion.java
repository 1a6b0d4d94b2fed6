/*
 * Splits an RPM epoch:version-release string into RpmEpoch, RpmVersion and RpmRelease parts and
 * orders two such values part by part. The two factory methods pick how strictly the string is
 * read: a standalone version must have a release and defaults a missing epoch to zero, while a
 * range boundary may omit both. compareTo skips the epoch or the release whenever either side
 * lacks it.
 */
package com.telralix.data.ecosystem.versions;

import java.util.Objects;

/**
 * @see <a href="https://docs.fedoraproject.org/en-US/packaging-guidelines/Versioning/">Versioning Guidelines</a>
 *
 * Manages full RPM versions "epoch:version-release"
 *
 * The release portion will be null if the input string is just a version or version-range boundary
 * The epoch portion will be null if the input string is a version-range boundary
 */
public class RpmFullVersion implements Version {
  private final RpmEpoch epoch;
  private final RpmVersion version;
  private final RpmRelease release;

  private enum Type{
    STANDALONE,
    RANGE_BOUNDARY
  }

  public static RpmFullVersion createStandalone(final String fullVersion) {
    return new RpmFullVersion(Type.STANDALONE, fullVersion);
  }

  public static RpmFullVersion createRangeBoundary(final String fullVersion) {
    return new RpmFullVersion(Type.RANGE_BOUNDARY, fullVersion);
  }

  RpmEpoch getEpoch() {
    return this.epoch;
  }

  RpmVersion getVersion() {
    return this.version;
  }

  RpmRelease getRelease() {
    return this.release;
  }

  /**
   * The epoch ends at the first colon and the release starts at the first dash after it, so
   * 1:2.3-4.el8 yields epoch 1, version 2.3 and release 4.el8, and 2.3-4-5 yields version 2.3 and
   * release 4-5.
   */
  private RpmFullVersion(Type type, final String fullVersion) {
    int epochIndex = fullVersion.indexOf(":");
    int releaseIndex = fullVersion.indexOf("-", epochIndex + 1);

    if (epochIndex == -1) {
      if (type == Type.STANDALONE) {
        // An empty string makes RpmEpoch hold zero.
        this.epoch = new RpmEpoch("");
      } else { // RANGE_BOUNDARY
        this.epoch = null;
      }
    }
    else {
      this.epoch = new RpmEpoch(fullVersion.substring(0, epochIndex));
    }

    if (releaseIndex == -1) {
      if (type == Type.STANDALONE) {
        throw new IllegalArgumentException("Missing release for '" + fullVersion + "' as a standalone version");
      }

      this.version = new RpmVersion(fullVersion.substring(epochIndex + 1));
      this.release = null;
    } else {
      this.version = new RpmVersion(fullVersion.substring(epochIndex + 1, releaseIndex));
      this.release = new RpmRelease(fullVersion.substring(releaseIndex + 1));
    }
  }

  @Override
  public int compareTo(final Version that) {
    Objects.requireNonNull(that);

    if (!(that instanceof RpmFullVersion)) {
      throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a RpmFullVersion");
    }

    final RpmFullVersion other = (RpmFullVersion) that;

    if (this == other) {
      return 0;
    }

    int result = 0;

    if (this.epoch != null && other.epoch != null) {
      result = this.epoch.compareTo(other.epoch);
    }

    if (result != 0) {
      return result;
    }

    result = this.version.compareTo(other.version);

    if (result != 0) {
      return result;
    }

    // A boundary without a release therefore compares equal to every release of the same version,
    // e.g. 2.3 against 2.3-4.
    if (this.release != null && other.release != null) {
      return this.release.compareTo(other.release);
    }

    return 0;
  }
}
