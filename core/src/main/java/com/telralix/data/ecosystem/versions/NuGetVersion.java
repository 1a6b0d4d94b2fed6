package com.telralix.data.ecosystem.versions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Missing patch and revision become 0 and a missing pre-release becomes ""; build identifiers are
 * ignored by compareTo but counted by equals.
 */
public class NuGetVersion
    implements Version
{
  /**
   * Dots and hyphens are allowed, so "beta.1" is kept as one pre-release string, not split into
   * identifiers.
   */
  private static final String NUGET_PRE_RELEASE_PATTERN_STRING = "[a-zA-Z0-9.-]+";

  private static final Pattern NUGET_PRE_RELEASE_PATTERN = Pattern.compile("^" + NUGET_PRE_RELEASE_PATTERN_STRING + "$");

  private static final String NUGET_BUILD_PATTERN_STRING = "[a-zA-Z0-9.-]+";

  private static final Pattern NUGET_BUILD_PATTERN = Pattern.compile("^" + NUGET_BUILD_PATTERN_STRING + "$");

  /**
   * Atomic groups stop backtracking into the optional parts; minor is required, so "1" is invalid,
   * while leading zeros such as "01.2" pass.
   */
  private static final Pattern NUGET_VERSION_PATTERN = Pattern.compile(
      "^" +
          // major "." minor ("." patch ("." revision)?)? -- at least 1 "." must exist, patch/revision may also exist
          "(?<major>\\d+)\\.(?<minor>\\d+)" +
          "(?>\\.(?<patch>\\d+))?(?>\\.(?<revision>\\d+))?" +
          "(?>" +
            // "-" preRelease
            "-(?<preRelease>" + NUGET_PRE_RELEASE_PATTERN_STRING + ")" +
          ")?" +
          "(?>" +
            // "+" build
            "\\+(?<build>" + NUGET_BUILD_PATTERN_STRING + ")" +
          ")?" +
          "$"); // no characters after version

  private final int major;

  private final int minor;

  private final int patch;

  private final int revision;

  private final String preRelease;

  private final List<String> build;

  /**
   * Constructs a new NuGet version.
   *
   * @param version the complete NuGet version string (cannot be {@code null})
   * @throws IllegalArgumentException if the specified version is not a valid NuGet version
   */
  public NuGetVersion(final String version) {
    Matcher matcher = NUGET_VERSION_PATTERN.matcher(version);
    if (!matcher.matches()) {
      throw new IllegalArgumentException(String.format("Invalid NuGet version: %s", version));
    }

    // Digits beyond int range pass the pattern but make parseInt throw NumberFormatException,
    // itself an IllegalArgumentException.
    this.major = Integer.parseInt(matcher.group("major"));
    this.minor = Integer.parseInt(matcher.group("minor"));
    this.patch = (matcher.group("patch") != null) ? Integer.parseInt(matcher.group("patch")) : 0;
    this.revision = (matcher.group("revision") != null) ? Integer.parseInt(matcher.group("revision")) : 0;
    // An empty string, never null, marks a release; toString and compareTo test isEmpty.
    this.preRelease = (matcher.group("preRelease") != null) ? matcher.group("preRelease") : "";
    // Identifiers split on dots: "a.b" gives [a, b], "a..b" keeps an empty middle one, and a
    // trailing dot is dropped.
    this.build = Collections.unmodifiableList(parseBuildIdentifiers(matcher.group("build")));
  }

  /**
   * Constructs a new NuGet version.
   *
   * @param major      the major version to use
   * @param minor      the minor version to use
   * @param patch      the patch version to use
   * @param revision   the revision version to use
   * @param preRelease the pre-release to use
   * @param build      the build to use
   * @throws IllegalArgumentException if this is not a valid NuGet version
   */
  public NuGetVersion(final int major, final int minor, final int patch, final int revision,
                      final String preRelease, final List<String> build) {
    if (major < 0 || minor < 0 || patch < 0 || revision < 0) {
      throw new IllegalArgumentException(
          "Version cannot have a negative component: " + major + "." + minor + "." + patch + "." + revision);
    }
    // Null means a release; an empty string fails the pattern and throws.
    if (preRelease != null && !NUGET_PRE_RELEASE_PATTERN.matcher(preRelease).matches()) {
      throw new IllegalArgumentException("Pre-release identifier must not contain special characters: " + preRelease);
    }
    Objects.requireNonNull(build, "Build identifiers should be an empty collection when missing");
    // Elements may themselves contain dots, so ["a.b"] and [a, b] print alike yet are not equal.
    if (!build.stream().allMatch(NUGET_BUILD_PATTERN.asPredicate())) {
      throw new IllegalArgumentException("Build identifiers must not contain special characters: " + build);
    }

    this.major = major;
    this.minor = minor;
    this.patch = patch;
    this.revision = revision;
    this.preRelease = (preRelease == null) ? "" : preRelease;
    // Copied so later changes to the caller's list cannot alter this version.
    this.build = Collections.unmodifiableList(new ArrayList<>(build));
  }

  /**
   * Shorter constructors default revision to 0, pre-release to a release and build to an empty
   * list.
   */
  public NuGetVersion(final int major, final int minor, final int patch, final String preRelease, final List<String> build) {
    this(major, minor, patch, 0, preRelease, build);
  }

  public NuGetVersion(final int major, final int minor, final int patch, final int revision, final String preRelease) {
    this(major, minor, patch, revision, preRelease, Collections.emptyList());
  }

  public NuGetVersion(final int major, final int minor, final int patch, final String preRelease) {
    this(major, minor, patch, 0, preRelease, Collections.emptyList());
  }

  public NuGetVersion(final int major, final int minor, final int patch, final int revision) {
    this(major, minor, patch, revision, null, Collections.emptyList());
  }

  public NuGetVersion(final int major, final int minor, final int patch) {
    this(major, minor, patch, 0, null, Collections.emptyList());
  }

  /**
   * Checks the specified value for validity as a NuGet version.
   *
   * @param version the NuGet version string to check
   * @return True if the specified string is a valid NuGet version
   */
  public static boolean isValid(final String version) {
    return NUGET_VERSION_PATTERN.matcher(version).matches();
  }

  /**
   * Returns the major version.
   *
   * @return The positive (>=0) major version.
   */
  public int getMajor() {
    return major;
  }

  /**
   * Returns the minor version.
   *
   * @return The positive (>=0) minor version.
   */
  public int getMinor() {
    return minor;
  }

  /**
   * Returns the patch version.
   *
   * @return The positive (>=0) patch version.
   */
  public int getPatch() {
    return patch;
  }

  /**
   * Returns the revision version.
   *
   * @return The revision version.
   */
  public int getRevision() {
    return revision;
  }

  /**
   * Returns the pre-release identifier of this version.
   *
   * @return The pre-release identifier or an empty string, if this version refers to a release.
   */
  public String getPreRelease() {
    return preRelease;
  }

  /**
   * Returns if this version it a legacy version or not
   *
   * @return true if this version is legacy, false if not
   */
  public boolean isLegacy() {
    return revision != 0;
  }

  /**
   * Returns the build identifiers of this version.
   *
   * @return The build identifiers or an empty list, if omitted.
   */
  public List<String> getBuild() {
    return build;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder().append(major).append('.').append(minor).append('.').append(patch);

    if (revision != 0) {
      sb.append('.').append(revision);
    }

    if (!preRelease.isEmpty()) {
      sb.append('-').append(preRelease);
    }
    if (!build.isEmpty()) {
      sb.append('+').append(String.join(".", build));
    }

    return sb.toString();
  }

  @Override
  public int compareTo(final Version that) {
    Objects.requireNonNull(that);
    if (that instanceof NuGetVersion) {
      NuGetVersion other = (NuGetVersion) that;
      int result = Integer.compare(this.major, other.major);
      if (result != 0) {
        return result;
      }
      result = Integer.compare(this.minor, other.minor);
      if (result != 0) {
        return result;
      }
      result = Integer.compare(this.patch, other.patch);
      if (result != 0) {
        return result;
      }
      result = Integer.compare(this.revision, other.revision);
      if (result != 0) {
        return result;
      }
      // Build specifiers, those that follow a "+" character as part of SemVer content, may be used to provide
      // additional context to a package version, but has no effect on sorting order.
      if (this.preRelease.isEmpty() && other.preRelease.isEmpty()) {
        // build specifiers, those that follow an optional "+" character as part of SemVer content, may be used to provide
        // additional context to a package version, but has no effect on sorting order.
        return 0;
      } else if (this.preRelease.isEmpty()) {
        // A release sorts after any pre-release with the same numbers.
        return 1;
      } else if (other.preRelease.isEmpty()) {
        return -1;
      } else {
        // Case-insensitive whole-string order: "Beta" equals "beta" here, and "beta.10" sorts
        // before "beta.9".
        return this.preRelease.compareToIgnoreCase(other.preRelease);
      }
    }
    throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a NuGetVersion");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NuGetVersion version = (NuGetVersion) o;
    // Unlike compareTo this is case-sensitive and includes build, so compareTo may return 0 for
    // unequal versions.
    return major == version.major &&
        minor == version.minor &&
        patch == version.patch &&
        revision == version.revision &&
        Objects.equals(preRelease, version.preRelease) &&
        Objects.equals(build, version.build);
  }

  @Override
  public int hashCode() {
    return Objects.hash(major, minor, patch, revision, preRelease, build);
  }

  private List<String> parseBuildIdentifiers(String build) {
    if (build == null) {
      return Collections.emptyList();
    }
    return Arrays.asList(build.split("\\."));
  }
}
