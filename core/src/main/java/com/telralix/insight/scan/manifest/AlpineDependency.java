/*
 * Represents an Alpine package as a name and version parsed from a single "name-version" line.
 * Equality and hashing use both fields, so sets collapse identical packages, and toString rebuilds
 * the "name-version" form.
 */
package com.telralix.insight.scan.manifest;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlpineDependency
{
  private final String name;

  private final String version;

  /**
   * The lazy name stops at the first hyphen followed by a digit, e.g. "py3-foo-1.0-r2" gives name
   * "py3-foo" and version "1.0-r2".
   */
  private static final Pattern NAME_VERSION_PATTERN = Pattern.compile("(?<name>\\S+?)(-)(?<version>[0-9](.*))");

  public AlpineDependency(final String name, final String version) {
    this.name = name;
    this.version = version;
  }

  public String getName() {
    return this.name;
  }

  public String getVersion() {
    return this.version;
  }

  /**
   * Uses find, so leading text that cannot start a match is skipped; returns null when no
   * hyphen-then-digit split exists.
   */
  public static AlpineDependency fromContent(final String content) {
    Matcher matcher = NAME_VERSION_PATTERN.matcher(content);
    if (matcher.find()) {
      return new AlpineDependency(matcher.group("name").trim(),
          matcher.group("version").trim());
    }
    return null;
  }

  @Override
  public boolean equals(final Object otherObject) {
    if (otherObject == this) {
      return true;
    }
    if (!(otherObject instanceof AlpineDependency)) {
      return false;
    }
    AlpineDependency otherAlpineDependency = (AlpineDependency) otherObject;
    return Objects.equals(this.name, otherAlpineDependency.name)
        && Objects.equals(this.version, otherAlpineDependency.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.name, this.version);
  }

  @Override
  public String toString() {
    return this.name + "-" + this.version;
  }
}
