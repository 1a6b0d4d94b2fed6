/*
 * Validates Go module versions, which are semantic versions behind a required 'v', and orders them
 * through SemanticVersion applied to the text after the prefix. Static helpers separately
 * recognize repository tags of the form [subdirectory/]vX.Y.Z[-pre][+meta]. They turn a module
 * prefix plus such a tag into a module path with any subdirectory and major-version suffix, paired
 * with the bare version tag.
 */
package com.telralix.data.ecosystem.versions;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class GoVersion 
    implements Version 
{
  private final SemanticVersion internalVersion;

  private final String versionString;

  public GoVersion(final String versionString) {
    if (StringUtils.isEmpty(versionString)) {
      throw new VersionFormatException("Attempted to parse blank golang version string");
    }
    if (!versionString.startsWith("v")) {
      throw new VersionFormatException(
              "Invalid version string '" + versionString + "'. Golang version strings must begin with a 'v' prefix.");
    }
    final String versionMinusVPrefix = versionString.substring(1);
    // Validity is checked before construction, so a malformed string gets a message naming the
    // expected format. Any runtime failure left in the constructor is still rewrapped as
    // VersionFormatException.
    if (!SemanticVersion.isValid(versionMinusVPrefix)) {
      throw new VersionFormatException("Invalid version string '" + versionString
              + "'. Golang version string must be of valid semantic versioning format 'vX.X.X(-pre.release.info)(+meta.data)'");
    }
    try {
      this.internalVersion = new SemanticVersion(versionMinusVPrefix);
    } catch (RuntimeException e) {
      throw new VersionFormatException(e);
    }
    this.versionString = versionString;
  }

  public String getVersionString() {
    return this.versionString;
  }

  @Override
  public int compareTo(Version that) {
    Objects.requireNonNull(that);
    if (that instanceof GoVersion) {
      return this.internalVersion.compareTo(((GoVersion) that).internalVersion);
    } else {
      throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a GoVersion");
    }
  }

  @Override
  public String toString() {
    return "GoVersion{" +
            "internalVersion=" + internalVersion +
            ", versionString='" + versionString + '\'' +
            '}';
  }

  /**
   * The subModule group takes everything before the '/' that precedes the version and must not end
   * in '/', so "a/b/v1.2.3" yields subModule "a/b" and full "v1.2.3". The whole tag must match,
   * with no text after the version.
   */
  private static final Pattern GO_VERSION_TAG_PATTERN = Pattern.compile(
      "(?:(?<subModule>.*[^/])/)?" + // optional sub module path
      "(?<full>v" +
        "(?<major>0|[1-9]\\d*)\\.(?<minor>0|[1-9]\\d*)\\.(?<patch>0|[1-9]\\d*)" +   // <major>.<minor>.<patch>
        "(?:-(?<prerelease>(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)(?:\\.(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*))?" +  // optional pre-release
        "(?:\\+(?<buildmetadata>[0-9a-zA-Z-]+(?:\\.[0-9a-zA-Z-]+)*))?" + // optional build meta data
      ")");


  public static boolean isGoVersionTag(String versionTag) {
    return GO_VERSION_TAG_PATTERN.matcher(versionTag).matches();
  }

  public static Pair<String, String> fromModuleAndTag(String modulePrefix, String versionTag) {
    final Matcher matcher = GO_VERSION_TAG_PATTERN.matcher(versionTag);
    if (!matcher.matches()) {
      throw new IllegalArgumentException(versionTag + " is not a legal go version tag");
    }

    final StringBuilder stringBuilder = new StringBuilder(modulePrefix);

    String subModuleGroup = matcher.group("subModule");
    if (subModuleGroup != null) {
      stringBuilder.append('/').append(subModuleGroup);
    }

    final String majorVersionGroup = matcher.group("major");

    // gopkg.in paths always carry the major as a ".vN" suffix, even for v0 and v1; other paths get
    // "/vN" only from major 2 on. For example, prefix "m" with tag "api/v2.1.0" gives ("m/api/v2",
    // "v2.1.0"), and "gopkg.in/p" with "v1.0.0" gives ("gopkg.in/p.v1", "v1.0.0").
    if (modulePrefix.startsWith("gopkg.in/")) {
      stringBuilder.append(".v").append(majorVersionGroup);
    } else if ((!(majorVersionGroup.equals("0") || majorVersionGroup.equals("1")))) {
      stringBuilder.append("/v").append(majorVersionGroup);
    }

    String fullVersionGroup = matcher.group("full");

    return Pair.of(stringBuilder.toString(), fullVersionGroup);
  }
}
