/*
 * Splits a Conan version into a numeric core, an optional pre-release after the first '-', and
 * optional build metadata after the first '+'. Versions are ordered by those parts in sequence.
 * The core is compared with Maven's ComparableVersion, then by how many dot-separated pieces it
 * was written with, then by pre-release, then by metadata. In both of the last two steps a missing
 * value sorts after a present one.
 */
package com.telralix.data.ecosystem.versions;

import java.util.Objects;
import java.util.StringJoiner;

import org.apache.maven.artifact.versioning.ComparableVersion;

public class ConanVersion
    implements Version
{
  private final ComparableVersion comparableVersion;

  final String buildMetaData;

  final String preRelease;

  final String versionString;

  public ConanVersion(final String version) {

    if (StringUtils.isEmpty(version)) {
      throw new VersionFormatException("Attempted to parse blank Conan version string");
    }

    String[] tokens;
    // A limit of 2 splits only at the first '+': "1.2-rc1+b1" gives "1.2-rc1" and metadata "b1",
    // while "1+a+b" leaves "a+b" and is rejected below.
    tokens = version.split("\\+", 2);

    if (tokens.length == 2) {
      buildMetaData = tokens[1];
      if (buildMetaData.contains("+")) {
        throw new VersionFormatException("Invalid version, too many build metadata suffixes: " + version);
      }
    }
    else {
      buildMetaData = null;
    }

    // Only the first '-' splits, so a pre-release may itself contain dashes, as "rc-1" in
    // "1.2-rc-1".
    tokens = tokens[0].split("-", 2);

    if (tokens.length == 2) {
      String preReleaseValue;
      try {
        int integer = Integer.parseInt(tokens[1]);
        // A pre-release that parses to integer zero, such as in "1.0-0" or "1.0-00", is dropped so
        // the version orders like a plain release.
        preReleaseValue = (0 == integer) ? null : tokens[1];
      }
      catch (NumberFormatException e) {
        preReleaseValue = tokens[1];
      }
      preRelease = preReleaseValue;
    }
    else {
      preRelease = null;
    }

    // Rejoining the dot-split pieces drops trailing empty pieces, so "1.2." reaches
    // ComparableVersion as "1.2".
    tokens = tokens[0].split("[.]");
    StringJoiner sj = new StringJoiner(".");
    for (String token : tokens) {
      sj.add(token);
    }

    try {
      comparableVersion = new ComparableVersion(sj.toString());
    }
    catch (Exception e) {
      throw new VersionFormatException(e);
    }

    versionString = version;
  }

  @Override
  public int compareTo(Version that) {
    Objects.requireNonNull(that);

    if (that instanceof ConanVersion) {
      ConanVersion otherVersion = (ConanVersion) that;
      int comparison;
      // first the numeric portion
      comparison = this.comparableVersion.compareTo(otherVersion.comparableVersion);
      if (comparison != 0) {
        return comparison;
      }

      // if we have equality, look at the # of components
      comparison = Integer.compare(
          this.comparableVersion.toString().split("[.]").length,
          otherVersion.comparableVersion.toString().split("[.]").length
      );
      // Breaks ties between forms that ComparableVersion considers equal, such as "1" and "1.0":
      // the one written with fewer pieces sorts first.
      if (comparison != 0) {
        return comparison;
      }

      // then prerelease
      // if any preRelease string exists, it's less than a full release.
      if (this.preRelease != null || otherVersion.preRelease != null) {
        // A release with no pre-release sorts after any pre-release. Two pre-releases compare as
        // case-sensitive strings, so "rc10" precedes "rc2".
        if (this.preRelease == null) {
          // otherVersion has a preRelease value, so comes before this one
          return 1;
        }
        if (otherVersion.preRelease == null) {
          // this has a preRelease value, so comes before the otherVersion
          return -1;
        }
        // significant compare of non-numerical strings.
        comparison = this.preRelease.compareTo(otherVersion.preRelease);
      }

      if (comparison != 0) {
        return comparison;
      }

      // then metadata, using a significant compare
      if (this.buildMetaData != null || otherVersion.buildMetaData != null) {
        // Metadata follows the pre-release rule: absent metadata sorts after present metadata, and
        // two values compare lexicographically.
        if (this.buildMetaData == null) {
          return 1;
        }
        if (otherVersion.buildMetaData == null) {
          return -1;
        }
        comparison = this.buildMetaData.compareTo(otherVersion.buildMetaData);
      }

      return comparison;
    }
    else {
      throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a ConanVersion");
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConanVersion that = (ConanVersion) o;
    // Also requires identical original text, so versions that compare as 0, such as "1.0" and
    // "1.0-0", are not equal here.
    return Objects.equals(comparableVersion, that.comparableVersion) &&
        Objects.equals(buildMetaData, that.buildMetaData) &&
        Objects.equals(preRelease, that.preRelease) &&
        Objects.equals(versionString, that.versionString);
  }

  @Override
  public int hashCode() {
    return Objects.hash(comparableVersion, buildMetaData, preRelease, versionString);
  }

  @Override
  public String toString() {
    return ("ConanVersion{" +
        "comparableVersion=%s, buildMetaData='%s', preRelease='%s', " +
        "versionString='%s'}").formatted(comparableVersion, buildMetaData, preRelease, versionString);
  }
}
