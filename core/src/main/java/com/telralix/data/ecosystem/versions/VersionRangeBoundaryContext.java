/*
 * Holds one range bound's raw text, whether it is the lower end, and whether it is inclusive.
 */
package com.telralix.data.ecosystem.versions;

public record VersionRangeBoundaryContext(String versionRangeBoundary, boolean isLower, boolean isInclusive) {

}
