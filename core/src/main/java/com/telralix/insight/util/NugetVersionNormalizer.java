package com.telralix.insight.util;

import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Normalizes nuget versions
 */
public class NugetVersionNormalizer
{
  private NugetVersionNormalizer() {
    // static
  }

  /**
   * Normalize a nuget version
   * - strip leading zeros from Major, Minor, Patch, Revision
   * - strip build metadata from Patch and lowercase it
   * - lowercase Prerelease
   * - drop Revision if it is zero
   * @param nugetVersion string
   * @return nuget version normalized
   */
  public static String normalize(final String nugetVersion) {
    // Null, empty or whitespace-only input is returned unchanged.
    if (!StringUtils.isNotBlank(nugetVersion)) {
      return nugetVersion;
    }
    // Only the text after the first hyphen is kept as prerelease.
    final String[] splitPrerelease = StringUtils.split(nugetVersion, "-", 2);
    final String[] splitVersion = StringUtils.split(splitPrerelease[0], ".");
    // Versions with fewer than two dot segments, e.g. "1", are returned unchanged.
    if (splitVersion != null && splitVersion.length >= 2) {
      final String major = dropLeadingZeros(splitVersion[0]);
      final String minor = dropLeadingZeros(ArrayUtils.get(splitVersion, 1, null));
      // Build metadata is removed only from the third segment.
      final String patch = dropLeadingZeros(removeBuildMetadataAndLowercase(ArrayUtils.get(splitVersion, 2, null)));
      String revision = dropLeadingZeros(ArrayUtils.get(splitVersion, 3, null));
      // Compared after stripping, so "00" is dropped as well.
      if ("0".equals(revision)) {
        revision = null;
      }
      final String prerelease = splitPrerelease.length > 1 ? splitPrerelease[1] : null;
      return toNugetVersion(prerelease, major, minor, patch, revision);
    }
    return nugetVersion;
  }

  private static String removeBuildMetadataAndLowercase(final String patch) {
    if (patch == null) {
      return null;
    }
    String result = patch;
    // Remove the build meta data.
    if (patch.contains("+")) {
      // This method is invoked with the Patch version segment only.
      result = patch.substring(0, patch.indexOf("+"));
    }
    return result.toLowerCase(Locale.ROOT);
  }

  private static String toNugetVersion(final String prerelease, final String... segments) {
    final StringBuilder builder = new StringBuilder();
    for (int i = 0; i < segments.length; i++) {
      if (i == 0) {
        builder.append(segments[i]);
      }
      else {
        // Missing or blank segments after the major are omitted, so "1.2" stays "1.2".
        if (StringUtils.isNotBlank(segments[i])) {
          builder.append(".").append(segments[i]);
        }
      }
    }
    if (StringUtils.isNotBlank(prerelease)) {
      builder.append("-").append(prerelease.toLowerCase(Locale.ROOT));
    }
    return builder.toString();
  }

  private static String dropLeadingZeros(final String value) {
    if (value == null) {
      return null;
    }
    // The lookahead keeps a lone zero: "000" becomes "0", and "007" becomes "7".
    return value.replaceFirst("^0+(?!$)", "");
  }
}
