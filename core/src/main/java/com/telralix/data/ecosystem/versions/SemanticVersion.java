/*
 * Parses strings that fully match the semantic-versioning grammar into major, minor and patch
 * numbers, a list of prerelease identifiers and raw build metadata, and orders two such versions.
 * Numbers are stored as Long, or as BigInteger when they overflow Long, while prerelease
 * identifiers that are not numbers stay as Strings. compareChunk ranks these mixed types against
 * each other, and compareTo applies it first to the core numbers and then to the prerelease list.
 * repairInvalidVersion is a separate static helper that rewrites near-miss strings into a form
 * isValid accepts.
 */
package com.telralix.data.ecosystem.versions;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class SemanticVersion
    implements Version
{

    /**
     * Each holds a Long, or a BigInteger for values beyond Long range, as chosen by parseNumber.
     */
    final Number majorVersion;
    final Number minorVersion;
    final Number patchVersion;

    /**
     * Null when the string has no prerelease part; otherwise an unmodifiable list of Long,
     * BigInteger or String identifiers in input order.
     */
    final List<Object> prereleaseFields;

    /**
     * Used only by equals, hashCode and toString; compareTo ignores it, so 1.0.0+a and 1.0.0+b
     * compare as 0 yet are not equal.
     */
    final String buildMetadata;

    /**
     * Numeric parts allow no leading zeros; prerelease identifiers are either such numbers or runs
     * containing a letter or hyphen, and metadata identifiers allow any alphanumerics.
     */
    public static final String SEMANTIC_VERSION_REGEX_STRING = "(?<major>0|[1-9]\\d*)\\.(?<minor>0|[1-9]\\d*)\\.(?<patch>0|[1-9]\\d*)(?:-(?<prerelease>(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)(?:\\.(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*))?(?:\\+(?<buildmetadata>[0-9a-zA-Z-]+(?:\\.[0-9a-zA-Z-]+)*))?";

    private static final Pattern SEMANTIC_VERSION_REGEX = Pattern.compile(
        "^" + SEMANTIC_VERSION_REGEX_STRING + "$");

    public SemanticVersion(final String version) {
        final Matcher semanticVersionMatcher = SEMANTIC_VERSION_REGEX.matcher(version);
        if (!semanticVersionMatcher.matches()) {
            throw new VersionFormatException("Invalid semantic version input: " + version);
        }

        this.majorVersion = parseNumber(semanticVersionMatcher.group("major"));
        this.minorVersion = parseNumber(semanticVersionMatcher.group("minor"));
        this.patchVersion = parseNumber(semanticVersionMatcher.group("patch"));
        final String prereleaseSegment = semanticVersionMatcher.group("prerelease");
        if (prereleaseSegment != null) {
            // Each dot-separated identifier becomes a number when parseNumber accepts it and
            // otherwise stays text, because BigInteger also throws NumberFormatException for
            // non-digits; e.g. alpha.1 becomes [alpha, 1L].
            this.prereleaseFields = Collections.unmodifiableList(Arrays.stream(prereleaseSegment.split("\\."))
                .map(aPrereleaseSegment -> {
                    try {
                        return parseNumber(aPrereleaseSegment);
                    }
                    catch (final NumberFormatException e) {
                        return aPrereleaseSegment;
                    }
                })
                .collect(Collectors.toList()));
        }
        else {
            this.prereleaseFields = null;
        }
        this.buildMetadata = semanticVersionMatcher.group("buildmetadata");
    }

    /**
     * Tries Long first and falls back to BigInteger, so a value is a BigInteger only when it is
     * out of Long range; text that neither accepts throws NumberFormatException to the caller.
     */
    private static Number parseNumber(final String toParse) {
        try {
            return Long.parseLong(toParse);
        }
        catch (NumberFormatException e) {
            return new BigInteger(toParse);
        }
    }

    public static boolean isValid(final String version) {
        return SEMANTIC_VERSION_REGEX.matcher(version).matches();
    }

    /**
     * Returns a valid input unchanged, or rebuilds major.minor.patch with leading zeros removed
     * and moves text after the patch digits into a prerelease, e.g. 01.02.003foo gives 1.2.3-foo.
     * Returns null when there is no second dot, when the result still fails isValid, or when any
     * step throws, such as on null input.
     */
    public static String repairInvalidVersion(final String version) {
        try {
            if (SemanticVersion.isValid(version)) {
                return version;
            }

            final int firstDotIdx = version.indexOf('.');
            final int secondDotIdx = version.indexOf('.', firstDotIdx + 1);

            String minorVersion = null;
            String patchVersion = null;
            int charIdx = -1;

            if (secondDotIdx != -1) {
                // Scans the run of digits after the second dot; charIdx ends on the first
                // non-digit or at the end of the string.
                for (charIdx = secondDotIdx + 1; charIdx < version.length() &&
                    version.charAt(charIdx) >= '0' && version.charAt(charIdx) <= '9'; ++charIdx) {
                    // do nothing
                }
                minorVersion = version.substring(firstDotIdx + 1, secondDotIdx);
                patchVersion = version.substring(secondDotIdx + 1, charIdx);
            }

            if (charIdx == -1) {
                return null;
            }

            final String repairedVersion = removeLeadingZeroes(version.substring(0, firstDotIdx))
                + '.' + removeLeadingZeroes(minorVersion) + '.' + removeLeadingZeroes(patchVersion)
                + (charIdx < version.length() - 1 ? '-' + version.substring(charIdx) : "");

            return SemanticVersion.isValid(repairedVersion) ? repairedVersion : null;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Strips zeros but always keeps one character, so 007 becomes 7 and 000 becomes 0; empty and
     * one-character input pass through.
     */
    private static String removeLeadingZeroes(final String version) {
        if (version.length() > 1) {
            String noLeadingZeroes = version;
            while (noLeadingZeroes.charAt(0) == '0' && noLeadingZeroes.length() > 1) {
                noLeadingZeroes = noLeadingZeroes.substring(1);
            }
            return noLeadingZeroes;
        }
        return version;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (!(o instanceof SemanticVersion)) { return false; }
        final SemanticVersion that = (SemanticVersion) o;
        return Objects.equals(majorVersion, that.majorVersion) &&
            Objects.equals(minorVersion, that.minorVersion) &&
            Objects.equals(patchVersion, that.patchVersion) &&
            Objects.equals(prereleaseFields, that.prereleaseFields) &&
            Objects.equals(buildMetadata, that.buildMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hash(
            this.majorVersion, this.minorVersion, this.patchVersion, this.prereleaseFields, this.buildMetadata);
    }

    /**
     * Orders one core number or prerelease identifier: Long sorts below BigInteger, since
     * BigInteger only holds values beyond Long range, and every number sorts below any String.
     * Same types use their natural order, with Strings ordered by char code, so Beta sorts before
     * alpha.
     */
    private static int compareChunk(final Object left, final Object right) {
        if (left instanceof Long) {
            if (right instanceof Long) {
                return ((Long) left).compareTo((Long) right);
            }
            else {
                // Numeric values are lower preference than String values
                return -1;
            }
        }
        else if (left instanceof BigInteger) {
            // A BigInteger is larger than any Long; String values are higher preference than BigInteger.
            if (right instanceof Long) {
                return 1;
            }
            else if (right instanceof String) {
                return -1;
            }
            else {
                return ((BigInteger) left).compareTo((BigInteger) right);
            }
        }
        else if (left instanceof String) {
            if (right instanceof String) {
                return ((String) left).compareTo((String) right);
            }
            else {
                // Numeric values are lower preference than String values
                return 1;
            }
        }
        else {
            throw new IllegalArgumentException(String.format("Unhandled types %s & %s", left.getClass()
                .getSimpleName(), right.getClass().getSimpleName()));
        }
    }

    @Override
    public int compareTo(final Version that) {
        Objects.requireNonNull(that);
        if (!(that instanceof SemanticVersion)) {
            throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a SemanticVersion");
        }

        final SemanticVersion other = (SemanticVersion) that;

        // versions with larger major/minor/patch versions are always higher preference
        final int majorCompare = compareChunk(this.majorVersion, other.majorVersion);
        if (majorCompare != 0) {
            return majorCompare;
        }
        final int minorCompare = compareChunk(this.minorVersion, other.minorVersion);
        if (minorCompare != 0) {
            return minorCompare;
        }
        final int patchCompare = compareChunk(this.patchVersion, other.patchVersion);
        if (patchCompare != 0) {
            return patchCompare;
        }

        // previous versions plus a prerelease are lower preference than previous versions without a prerelease
        if (this.prereleaseFields != null && other.prereleaseFields != null) {
            // Identifiers are compared pair by pair, so 1.0.0-alpha.2 is below 1.0.0-alpha.10 as
            // Longs, and alpha is below beta as Strings.
            final Iterator<Object> myIterator = this.prereleaseFields.iterator();
            final Iterator<Object> otherIterator = other.prereleaseFields.iterator();
            while (myIterator.hasNext() && otherIterator.hasNext()) {
                final int segmentCompare = compareChunk(myIterator.next(), otherIterator.next());
                if (segmentCompare != 0) {
                    return segmentCompare;
                }
            }

            // If they have the same prefix, but one has more metadata than the other, the one with more metadata is
            // higher preference
            if (myIterator.hasNext() || otherIterator.hasNext()) {
                return myIterator.hasNext() ? 1 : -1;
            }
            else {
                return 0;
            }

        }
        else if (this.prereleaseFields != null) {
            return -1;
        }
        else if (other.prereleaseFields != null) {
            return 1;
        }

        return 0;
    }

    @Override
    public String toString() {
        // Prints null for an absent prerelease list or metadata.
        return new StringBuilder()
            .append("SemanticVersion{")
            .append("majorVersion=")
            .append(this.majorVersion)
            .append(", minorVersion=")
            .append(this.minorVersion)
            .append(", patchVersion=")
            .append(this.patchVersion)
            .append(", prereleaseFields=")
            .append(this.prereleaseFields)
            .append(", buildMetadata=")
            .append(this.buildMetadata)
            .append('}')
            .toString();
    }

}
