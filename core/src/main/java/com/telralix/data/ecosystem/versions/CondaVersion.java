/*
 * Parses a Conda version as a PyPiVersion and delegates ordering to it. It compares only against
 * another CondaVersion and rejects any other Version type.
 */
package com.telralix.data.ecosystem.versions;

import java.util.Objects;

public class CondaVersion
    implements Version
{
  final PyPiVersion pyPiVersion;

  public CondaVersion(final String version) {
    pyPiVersion = new PyPiVersion(version);
  }

  @Override
  public int compareTo(Version that) {
    Objects.requireNonNull(that);

    if (!(that instanceof CondaVersion)) {
      throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a CondaVersion");
    }

    return this.pyPiVersion.compareTo(((CondaVersion) that).pyPiVersion);
  }
}
