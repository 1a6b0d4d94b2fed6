/*
 * Orders PyPI versions by PEP 440 rules when both strings parse as Pep440Version, and otherwise by
 * MavenVersion, which is built for every input.
 */
package com.telralix.data.ecosystem.versions;

import java.util.Objects;

public class PyPiVersion
    implements Version
{
    private Pep440Version pep440Version;
    private final MavenVersion mavenVersion;

    public PyPiVersion(final String version) {
        mavenVersion = new MavenVersion(version);
        try {
            // A VersionFormatException leaves pep440Version null, which makes compareTo fall back
            // to the Maven form.
            pep440Version = new Pep440Version(version);
        } catch (final VersionFormatException e) {
        }
    }

    @Override
    public int compareTo(Version that) {
        Objects.requireNonNull(that);

        if (that instanceof PyPiVersion) {
            final PyPiVersion other = (PyPiVersion) that;
            if (this == other) { return 0; }
            // Mixed cases, where one side parsed and the other did not, also use the Maven
            // comparison.
            if (pep440Version != null && other.pep440Version != null) {
                return pep440Version.compareTo(other.pep440Version);
            } else {
                return mavenVersion.compareTo(other.mavenVersion);
            }
        }

        throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a PyPiVersion");
    }

}
