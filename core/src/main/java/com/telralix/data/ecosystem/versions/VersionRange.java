package com.telralix.data.ecosystem.versions;

import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Representation of a maven-style version range. Supports lower and upper bounds, but not pivot versions (e.g.
 * (,2.0.1],[2.0.3,),(,2.0.1],[2.0.3,3.0],(2.0.2,2.0.4))
 *
 * This version range implementation is generic and can be used for different ecosystems
 *
 * Version range specs follow the same formatting as what is documented in MavenProject -> ArtifactVersion.
 */
public class VersionRange
{
  // regex that matches maven version range spec and captures open '(' or '[', lower version, upper version, and close
  // ')' or ']'
  private static final Pattern VERSION_RANGE_REGEX =
      Pattern.compile("^ *(?<open>[(\\[]) *+(?<lower>[^()\\[\\], ]+)? *+(?>(?<comma>,) *+(?<upper>[^()\\[\\], ]+)?)?+ *(?<close>[)\\]]) *$");

  private Version lowerVersion;

  private Version upperVersion;

  private final boolean lowerInclusive;

  private final boolean upperInclusive;

  public static VersionRange createVersionRange(
      final String versionRangeString,
      final Function<String, Version> rangeBoundaryConstructor) 
  {
    // Adapts a boundary parser that needs only the text; the lower/upper side and inclusivity in
    // the context are dropped.
    return new VersionRange(versionRangeString, context -> rangeBoundaryConstructor.apply(context.versionRangeBoundary()));
  }

  public static VersionRange createVersionRangeFull(
      final String versionRangeString,
      final Function<VersionRangeBoundaryContext, Version> rangeBoundaryConstructor) 
  {
    return new VersionRange(versionRangeString, rangeBoundaryConstructor);
  }

  // Accepts maven-style version range spec strings (ie "[3.0,)") and constructs an equivalent VersionRange.
  private VersionRange(
      final String versionRangeString,
      final Function<VersionRangeBoundaryContext, Version> rangeBoundaryConstructor) 
  {
    if (StringUtils.isBlank(versionRangeString)) {
      throw new VersionFormatException("Version range string must not be empty.");
    }

    final Matcher matcher = VERSION_RANGE_REGEX.matcher(versionRangeString);
    if (!matcher.matches()) {
      throw new VersionFormatException(
          "Version range string '" + versionRangeString + "' is not a valid format.");
    }

    String lower = matcher.group("lower");
    String upper = matcher.group("upper");
    final String open = matcher.group("open");
    final String close = matcher.group("close");
    final String comma = matcher.group("comma");

    // Rejects "[]" and "( )", which name no version. "[,]" still passes and yields a range with no
    // bounds that contains every version.
    if (StringUtils.isBlank(lower) && StringUtils.isBlank(comma)) {
      throw new VersionFormatException(
          "Version range string '" + versionRangeString
              + "' is not a valid format. Version must be provided if there is no comma.");
    }

    lowerInclusive = open.equals("[");
    upperInclusive = close.equals("]");

    // For the case where a single version is given without a comma, ie "[3.0]"
    if (StringUtils.isBlank(comma)) {
      // A single version becomes both bounds, so "[3.0]" holds only 3.0, while "(3.0)" fails the
      // order check below because its bounds are exclusive.
      upper = lower;
    }

    if (StringUtils.isNotBlank(lower)) {
      // Each bound is built only if its text is present, so a missing side leaves that field null
      // and means unbounded.
      lowerVersion = rangeBoundaryConstructor.apply(new VersionRangeBoundaryContext(lower, true, lowerInclusive));
    }
    if (StringUtils.isNotBlank(upper)) {
      upperVersion = rangeBoundaryConstructor.apply(new VersionRangeBoundaryContext(upper, false, upperInclusive));
    }
    // Only inclusive bounds may be equal: [1.0,1.0] is accepted, but (1.0,1.0] needs lower
    // strictly below upper.
    if (lowerVersion != null && upperVersion != null) {
      // addresses cases like (1.0,1.0], [1.2,1.1] and (3.3,3.3)
      if (lowerInclusive && upperInclusive) {
        if (lowerVersion.compareTo(upperVersion) > 0) {
          throw new VersionFormatException(
              "Version range string '" + versionRangeString
                  + "' is not a valid format. Lower version must not be greater than upper version.");
        }
      }
      else if (lowerVersion.compareTo(upperVersion) >= 0) {
        throw new VersionFormatException(
            "Version range string '" + versionRangeString
                + "' is not a valid format. Lower version must be less than upper version.");
      }
    }
  }

  /**
   * A null bound imposes no limit on that side. The candidate must be non-null, since it is
   * compared directly.
   */
  public boolean contains(final Version candidateVersion) {
    if (lowerVersion != null) {
      final int comparison = candidateVersion.compareTo(lowerVersion);
      if (comparison < 0 || (comparison == 0 && !lowerInclusive)) {
        return false;
      }
    }
    if (upperVersion != null) {
      final int comparison = candidateVersion.compareTo(upperVersion);
      if (comparison > 0 || (comparison == 0 && !upperInclusive)) {
        return false;
      }
    }
    return true;
  }

  // For example, (1.0,) is open ended, but not (,1.0)
  public boolean isOpenEnded() {
    // Only a missing upper bound counts; a missing lower bound does not.
    return Objects.isNull(upperVersion);
  }
  
}
