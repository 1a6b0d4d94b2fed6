package com.telralix.insight.lqa;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class LqaVersionNormalizer {

  /**
   * RPM version pattern.
   *
   * <p>Examples:
   * <ul>
   *   <li>5.4.20-2.fc28 where: 5.4.20 is the version and 2.fc28 is the release number</li>
   *   <li>1.4.19-19.el7 where: 1.4.19 is the version and 19.el7 is the release number</li>
   * </ul>
   * </p>
   */
  private static final Pattern RPM_VERSION_PATTERN = Pattern.compile("(?<version>[\\d\\.]+)(?<suffix>-?.*)$");

  private LqaVersionNormalizer() {
  }

  /**
   * A null or blank version is returned unchanged. A blank format gets only the v-stripping and
   * trim.
   */
  public static String normalize(final String version, final String format) {
    if (StringUtils.isNotBlank(version)) {
      // Trim the leading 'v' if exists (i.e. v1.8.0 -> 1.8.0)
      final String normalizedVersion = version.replaceFirst("^([vV])(\\d)", "$2").trim();

      if (StringUtils.isBlank(format)) {
        return normalizedVersion;
      }

      // Format names are matched case-sensitively, and only "alpine" and "rpm" get extra rules.
      switch (format) {
        case "alpine":
          return normalizeAlpineVersion(normalizedVersion);
        case "rpm":
          return normalizeRpmVersion(normalizedVersion);
        default:
          return normalizedVersion;
      }
    }

    return version;
  }

  /**
   * Cuts the RPM suffix at its first dot.
   * e.g. 1.2.3-4.el6 -> 1.2.3-4
   */
  private static String normalizeRpmVersion(final String rpmVersion) {
    final Matcher matcher = RPM_VERSION_PATTERN.matcher(rpmVersion);
    // The whole string must start with a digit or a dot. For example, "abc-1" does not match and
    // is returned unchanged.
    if (matcher.matches()) {
      final String versionPart = matcher.group("version");
      final String suffixPart = matcher.group("suffix");

      // The suffix keeps its dash, so "1.2.3-4.el6" gives "1.2.3" + "-4". A suffix with no dot is
      // kept whole.
      return StringUtils.isNotBlank(suffixPart)
          ? versionPart + StringUtils.substringBefore(suffixPart, ".")
          : versionPart;
    }

    return rpmVersion;
  }

  /**
   * Normalizes Alpine version.
   * Examples:
   * <ul>
   *   <li>1.2_p1 -> 1.2-p1</li>
   *   <li>1.2_rc1 -> 1.2-rc1</li>
   *   <li>1.2-r1 -> 1.2</li>
   * </ul>
   */
  private static String normalizeAlpineVersion(final String alpineVersion) {
    // Replace the first underscore between a digit and a letter with a dash:
    //1.2_p1 -> 1.2-p1
    //1.2_rc2 -> 1.2-rc2
    //1.2_foo -> 1.2-foo
    final String normalizedVersion = alpineVersion.replaceFirst("(\\d)_([A-Za-z])", "$1-$2");
    // Runs after the underscore swap, so "1.2_r1" becomes "1.2-r1" and then "1.2". A bare trailing
    // "-r" is dropped too.
    return normalizedVersion.replaceAll("-[rR]\\d*$", "");
  }
}
