/*
 * Turns caller-supplied strings into component identifiers and normalizes their coordinates. A raw
 * id is tried first against a colon-separated Maven coordinate pattern and, failing that, parsed
 * as a package URL. Request inputs are validated and completed, with failures raised as
 * bad-request errors. Separate helpers canonicalize Python names and versions for pypi identifiers
 * and delegate NuGet version cleanup to NugetVersionNormalizer.
 */
package com.telralix.insight.util;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.InvalidComponentIdentifierException;
import com.telralix.data.ecosystem.versions.Pep440Version;
import com.telralix.data.ecosystem.versions.VersionFormatException;
import com.telralix.insight.error.exception.BadRequestException;
import com.telralix.insight.purl.InvalidPackageURLException;
import com.telralix.insight.purl.PackageUrlIdentifier;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComponentIdentifierHelper
{

  /**
   * Groups are 1 and 2 for the first two segments, 3 for an optional extension (which may be
   * empty), 4 for an optional classifier and 5 for the last segment; colons and spaces are
   * excluded from every segment, so "g:a:1.0" matches with groups 3 and 4 null.
   */
  private static final Pattern MAVEN_ARTIFACT_PATTERN = Pattern.compile("([^: ]+):([^: ]+)(?:\\:([^: ]*)(?:\\:([^: ]+))?)?:([^: ]+)");

  private static final Pattern PYTHON_NAME_SEPARATORS_PATTERN = Pattern.compile("[-_.]+");

  /**
   * When both arguments are given, the component identifier wins and the package URL is ignored.
   */
  public static ComponentIdentifier getCompleteComponentIdentifier(ComponentIdentifier componentIdentifier, String packageUrl) {
    if (componentIdentifier == null && packageUrl == null) {
      throw new BadRequestException("One of either componentIdentifier or packageUrl must be supplied.");
    }
    if (componentIdentifier != null) {
      try {
        componentIdentifier.validate();
        componentIdentifier.ensureComplete();
        return componentIdentifier;
      }
      catch (InvalidComponentIdentifierException e) {
        // Validation and completeness failures both surface as a bad-request error that keeps the
        // original message and cause.
        throw new BadRequestException(e.getMessage(), e);
      }
    }
    else {
      // Any failure from the package-URL path propagates unchanged rather than being wrapped here.
      return new PackageUrlIdentifier(packageUrl).ensureCompleteIdentifier();
    }
  }

  public static ComponentIdentifier parseId(String id) {
    if (id == null) return null;
    ComponentIdentifier componentIdentifier;
    // eg. org.apache.commons:commons-collections4:jar:1.0.0
    componentIdentifier = parseMavenIdNotNull(id);
    if (componentIdentifier != null) return componentIdentifier;

    // Package URL
    try {
      return new PackageUrlIdentifier(id).toComponentIdentifier();
    }
    catch (InvalidPackageURLException e) {
      // No match, fall through
    }

    return null;
  }

  // Expects a non-null id; returns null if it is not maven coordinates
  private static ComponentIdentifier parseMavenIdNotNull(String id) {
    ComponentIdentifier componentIdentifier;
    // eg. org.apache.commons:commons-collections4:jar:1.0.0
    Matcher mavenMatcher = MAVEN_ARTIFACT_PATTERN.matcher(id);
    // matches() requires the whole id to fit, so "g:a" or an id with a trailing colon yields null.
    if (mavenMatcher.matches()) {
      componentIdentifier = ComponentIdentifier.createMavenCoordinates(
          mavenMatcher.group(1),
          mavenMatcher.group(2),
          mavenMatcher.group(5),
          ensureNonNull(mavenMatcher.group(4), ""),
          ensureNonNull(mavenMatcher.group(3), "jar")
      );
    }
    else {
      componentIdentifier = null;
    }
    return componentIdentifier;
  }

  private static String ensureNonNull(final String value, final String fallback) {
    return value != null ? value : fallback;
  }

  /**
   * Each run of '-', '_' or '.' collapses to one hyphen before lowercasing, so "Foo__Bar.baz"
   * becomes "foo-bar-baz".
   */
  public static String normalizePythonName(String name) {
    return PYTHON_NAME_SEPARATORS_PATTERN.matcher(name)
        .replaceAll("-")
        .toLowerCase(Locale.ROOT);
  }

  /**
   * Normalize pypi versions to PEP440,
   * falling back to the original version value if the version can't be normalized.
   */
  public static String normalizePythonVersion(String version) {
    String normalizedVersion;
    try {
      normalizedVersion = new Pep440Version(version).toCanonicalString();
    }
    catch (VersionFormatException exception) {
      // The input is returned unchanged when it is not a valid PEP 440 version, so callers never
      // see an exception from this method.
      normalizedVersion = version;
    }
    return normalizedVersion;
  }

  /**
   * Normalize Python names and versions if the contained format is pypi.
   */
  public static ComponentIdentifier normalizeComponentIdentifier(ComponentIdentifier componentIdentifier) {
    // Only pypi coordinates are normalized, therefore return if the format is not pypi.
    if (!"pypi".equals(componentIdentifier.getFormat())) {
      return componentIdentifier;
    }

    // Copying into a new TreeMap leaves the caller's identifier untouched, keeps every other
    // coordinate and orders keys alphabetically.
    Map<String, String> coordinates = new TreeMap<>(componentIdentifier.getCoordinates());
    coordinates.put("name", normalizePythonName(componentIdentifier.get("name")));
    coordinates.put("version", normalizePythonVersion(componentIdentifier.get("version")));

    return new ComponentIdentifier(componentIdentifier.getFormat(), coordinates);
  }

  public static String normalizeNugetVersion(final String nugetVersion) {
    return NugetVersionNormalizer.normalize(nugetVersion);
  }
}
