package com.telralix.data.ecosystem.versions;

import java.util.Objects;

/**
 * @see <a href="https://docs.fedoraproject.org/en-US/packaging-guidelines/Versioning/">Versioning Guidelines</a>
 *
 * Like NPM and PHP's versioning, this manages the "just the release" part of a string, not "version-release" or "epoch:version-release".
 *
 * While nearly identical to {@link RpmVersion}, they share no implementation inheritance because they aren't
 * representationally the same thing, they just have the same structure.
 */
public class RpmRelease implements Version {
  private final String release;

  public RpmRelease(final String release) {
    // Null is accepted and orders like an empty release, below any non-empty one.
    this.release = release;
  }

  @Override
  public int compareTo(final Version that) {
    Objects.requireNonNull(that);
    if (that instanceof RpmRelease) {
      final RpmRelease thatRpmRelease = (RpmRelease) that;
      // This uses the RPM segment rules shared with RpmVersion.
      return RpmComparison.compareValues(this.release, thatRpmRelease.release);
    }
    else {
      throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a RpmRelease");
    }
  }

}
