package com.telralix.data.ecosystem.versions;

import java.util.Objects;

/**
 * @see <a href="https://docs.fedoraproject.org/en-US/packaging-guidelines/Versioning/">Versioning Guidelines</a>
 *
 * Manages the "just the epoch" part of a string, not "version-release" or "epoch:version-release".
 */
public class RpmEpoch implements Version {
  private final Integer epoch;

  public RpmEpoch(final String epoch) {
    // A null or empty epoch means 0.
    if (StringUtils.isEmpty(epoch)) {
      this.epoch = 0;
    }
    else {
      // Throws NumberFormatException for non-digits or values beyond int range.
      this.epoch = Integer.valueOf(epoch);
    }
  }

  @Override
  public int compareTo(final Version that) {
    Objects.requireNonNull(that);
    if (that instanceof RpmEpoch) {
      final RpmEpoch thatRpmEpoch = (RpmEpoch) that;
      return this.epoch.compareTo(thatRpmEpoch.epoch);
    }
    else {
      throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a RpmEpoch");
    }
  }

}
