/*
 * Models a Conan reference of name, version and optional owner and channel, either parsed from a
 * reference line or built from given parts, and formats it back as "name/version@owner/channel".
 * Equality covers all four fields, so the same package from different channels stays distinct.
 */
package com.telralix.insight.scan.manifest;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConanDependency
{
  public final String name;

  public final String version;

  public final String owner;

  public final String channel;

  /**
   * Token of 2 to 51 characters: a letter, digit or underscore, then 1 to 50 more that may also be
   * "+", "." or "-"; the possessive quantifier never gives characters back.
   */
  private static final Pattern VALIDATION_PATTERN = Pattern
      .compile("[a-zA-Z0-9_][a-zA-Z0-9_+.-]{1,50}+");

  private static final Pattern DEPENDENCY_PATTERN = Pattern
      .compile("^(?<name>" + VALIDATION_PATTERN + ")\\s*/\\s*(?<version>"
          + VALIDATION_PATTERN
          + ")(?>\\s*@\\s*(?<owner>[^/\\s]++)\\s*/\\s*(?<channel>[^#:\\s]++))?(?>\\s*#\\s*(?<rrev>\\w++))?(?>\\s*:\\s*(?<packageId>\\w++))?(?>\\s*#\\s*(?<prev>\\w++))?$");

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConanDependency that = (ConanDependency) o;
    return Objects.equals(name, that.name) && Objects.equals(version, that.version)
        && Objects.equals(owner, that.owner) && Objects.equals(channel, that.channel);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, version, owner, channel);
  }

  public static ConanDependency fromDependencyData(final String name,
                                                   final String version,
                                                   final String owner,
                                                   final String channel)
  {
    return new ConanDependency(name, version, owner, channel);
  }

  ConanDependency(final String name, final String version, final String owner,
                  final String channel)
  {
    this.name = name;
    this.version = version;
    this.owner = owner;
    this.channel = channel;
  }

  /**
   * Omits null parts, and channel is printed only when owner is present; e.g. owner "conan"
   * without a channel gives "name/1.0@conan".
   */
  public String getConanDependencyString() {
    StringBuilder builder = new StringBuilder(name);
    if (version != null) {
      builder.append("/").append(version);
    }
    if (owner != null) {
      builder.append("@").append(owner);
      if (channel != null) {
        builder.append("/").append(channel);
      }
    }
    return builder.toString();
  }

  /**
   * Input is trimmed first; lines the pattern rejects, such as blank lines, give null.
   */
  public static ConanDependency fromString(final String line) {
    Matcher matcher = DEPENDENCY_PATTERN.matcher(line.trim());
    if (matcher.find()) {
      // extract the default matches
      String name = matcher.group("name");
      String version = matcher.group("version");
      String owner = matcher.group("owner");
      String channel = matcher.group("channel");
      // split version to remove + (e.g. ImageMagick/0.0.4+8d0053e)
      if (version != null) {
        version = version.split("\\+")[0];
      }
      // construct the valid dependency if name and version are nonnull
      if (name != null && version != null) {
        return new ConanDependency(name, version, owner, channel);
      }
    }
    return null;
  }
}
