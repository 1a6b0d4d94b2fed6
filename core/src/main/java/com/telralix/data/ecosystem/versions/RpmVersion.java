package com.telralix.data.ecosystem.versions;

import java.util.Objects;

/**
 * @see <a href="https://docs.fedoraproject.org/en-US/packaging-guidelines/Versioning/">Versioning Guidelines</a>
 *
 * Like NPM and PHP's versioning, this just manages the "just the version" part of a string, not "version-release" or "epoch:version-release".
 *
 * While nearly identical to {@link RpmRelease}, they share no implementation inheritance because they aren't
 * representationally the same thing, they just have the same structure.
 */
public class RpmVersion implements Version {
  private final String version;

  public RpmVersion(final String version) {
    // Null is accepted and orders like an empty version, below any non-empty one.
    this.version = version;
  }

  @Override
  public int compareTo(final Version that) {
    Objects.requireNonNull(that);
    if (that instanceof RpmVersion) {
      final RpmVersion thatRpmVersion = (RpmVersion) that;
      // This uses the RPM segment rules shared with RpmRelease.
      return RpmComparison.compareValues(this.version, thatRpmVersion.version);
    }
    else {
      throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a RpmVersion");
    }
  }

}
