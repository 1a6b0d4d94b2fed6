/*
 * Turns a Composer version string into a comparable value and orders two of them. Tag strings are
 * matched first against the dotted-number pattern and then against the date-style pattern. The
 * match is rebuilt as its number plus a normalized stability suffix and parsed with Aether's
 * GenericVersionScheme. Branch strings starting with dev- or ending with -dev are kept only as raw
 * text, rank below any parsed version, and order among themselves by plain string comparison.
 */
package com.telralix.data.ecosystem.versions;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.aether.util.version.GenericVersionScheme;
import org.eclipse.aether.version.InvalidVersionSpecificationException;

/**
 * @see <a href="https://getcomposer.org/doc/articles/versions.md">Composer Versions Doc</a>
 * @see <a href="https://semver.org/">Semantic Versions</a>
 * @see <a href="https://getcomposer.org/doc/01-basic-usage.md#package-versions">Semantic Versions in Composer Doc</a>
 */
public class PhpComposerVersion implements Version {
  /**
   * Common tail of both patterns; the stability group is null when no keyword is present, even if
   * a dev marker is.
   */
  private static final String PRERELEASE_REGEX = "[._-]?(?:(?<stability>stable|beta|b|RC|alpha|a|patch|pl|p)(?<stabilityVersion>(?:[.-]?\\d+)*+)?)?([.-]?dev)?";

  /**
   * Fallback for numbers of four digits plus one to six two-digit groups and an optional short
   * group, separated by '.', ':', '-' or nothing.
   */
  private static final Pattern COMPOSER_TAG_VERSION_DATE_PATTERN = Pattern.compile(
      "^v?(?<comparableVersion>(?<number>\\d{4}(?:[.:-]?\\d{2}){1,6}(?:[.:-]?\\d{1,3})?)(?<prerelease>" +
      PRERELEASE_REGEX +
      ")?)", Pattern.CASE_INSENSITIVE
  );
  private static final Pattern COMPOSER_TAG_VERSION_PATTERN = Pattern.compile(
      "v?(?<comparableVersion>(?<number>(\\d{1,5})(\\.\\d++)?(\\.\\d++)?(\\.\\d++)?)(?<prerelease>" +
          PRERELEASE_REGEX +
          ")?(?:\\+(?<metadata>[0-9a-zA-Z-]++(?:\\.[0-9a-zA-Z-]++)*+))?)",
      Pattern.CASE_INSENSITIVE
  );

  private final org.eclipse.aether.version.Version comparableVersionValue;

  final String versionString;

  public PhpComposerVersion(final String versionString) {
    if (StringUtils.isEmpty(versionString)) {
      throw new VersionFormatException("Attempted to parse blank php-composer version string");
    }
    this.versionString = versionString;

    // Branch names such as dev-main or 1.x-dev skip parsing and keep a null comparable value.
    if (!(versionString.startsWith("dev-") || versionString.endsWith("-dev"))) {
      // Now try to parse it as a version
      Matcher matcher = COMPOSER_TAG_VERSION_PATTERN.matcher(versionString);
      if (!matcher.matches()) {
        matcher = COMPOSER_TAG_VERSION_DATE_PATTERN.matcher(versionString);
      }
      if (!matcher.matches()) {
        throw new VersionFormatException("Apparent tag version string did not match expected format: " + versionString);
      }
      // Any +metadata and a bare dev marker are dropped, so v1.2.3-b2+build becomes 1.2.3-beta2
      // and 1.2.3.dev becomes 1.2.3.
      StringBuilder sb = new StringBuilder();
      sb.append(matcher.group("number"));
      // Handling stability keywords at the end
      if (matcher.group("stability") != null) {
        sb.append(normalizeStability(matcher.group("prerelease"), matcher.group("stability")));
      }
      try {
        comparableVersionValue = new GenericVersionScheme().parseVersion(sb.toString());
      }
      catch (InvalidVersionSpecificationException e) {
        throw new VersionFormatException(e);
      }
    }
    else {
      comparableVersionValue = null;
    }
  }

  /**
   * Replaces the keyword inside the whole prerelease text, using the matched spelling as the
   * regex, so -pl3 becomes -patch3, rc1 becomes RC1 and -stable becomes -; alpha, beta and patch
   * pass unchanged.
   */
  private String normalizeStability(final String preReleaseString, final String stability) {
    switch (stability.toLowerCase()) {
      case "a":
        return preReleaseString.replaceAll(stability, "alpha");
      case "b":
        return preReleaseString.replaceAll(stability, "beta");
      case "p":
      case "pl":
        return preReleaseString.replaceAll(stability, "patch");
      case "rc":
        return preReleaseString.replaceAll(stability, "RC");
      case "stable":
        return preReleaseString.replaceAll(stability, "");
    }
    return preReleaseString;
  }

  @Override
  public int compareTo(final Version that) {
    Objects.requireNonNull(that);
    if (that instanceof PhpComposerVersion) {
      final PhpComposerVersion other = (PhpComposerVersion) that;
      if (this.comparableVersionValue != null && other.comparableVersionValue != null) {
        return this.comparableVersionValue.compareTo(other.comparableVersionValue);
      }
      else if (this.comparableVersionValue != null) {
        return 1;
      }
      else if (other.comparableVersionValue != null) {
        return -1;
      }
      else {
        return this.versionString.compareTo((other.versionString));
      }
    }
    else {
      throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a PhpComposerVersion");
    }
  }

}
