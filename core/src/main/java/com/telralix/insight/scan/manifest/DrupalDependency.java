/*
 * Extracts a Drupal module's description, machine name and version from text shaped like "Views
 * (views),7.x-3.20". fromContent applies one regular expression and returns null when it finds no
 * match. Equality and hashing look only at name and version, so two entries that differ only in
 * description count as the same dependency.
 */
package com.telralix.insight.scan.manifest;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrupalDependency
{
  /**
   * find() accepts the shape anywhere in the line, and the version stops at the first whitespace,
   * so any text after it is ignored. For "Views (views),7.x-3.20" the groups are "Views ", "views"
   * and "7.x-3.20", and the first is trimmed to "Views".
   */
  private static final Pattern NAME_VERSION_PATTERN = Pattern.compile("(?<desc>.*)\\((?<name>(\\S+))\\),(?<version>(\\S+))");

  private final String description;

  private final String name;

  private final String version;

  private DrupalDependency(final String description, final String name, final String version) {
    this.description = description;
    this.name = name;
    this.version = version;
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public static DrupalDependency fromContent(final String content) {
    final Matcher matcher = NAME_VERSION_PATTERN.matcher(content);
    if (matcher.find())
    {
      return new DrupalDependency(matcher.group("desc").trim(), matcher.group("name").trim(), matcher.group("version").trim());
    }
    return null;
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this)
    {
      return true;
    }
    if (!(other instanceof DrupalDependency))
    {
      return false;
    }

    final DrupalDependency otherDrupalDependency = (DrupalDependency) other;
    return Objects.equals(name, otherDrupalDependency.name) && Objects.equals(version, otherDrupalDependency.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, version);
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    // An empty description adds nothing, so the output then starts directly with the parenthesised
    // name.
    if (!this.description.isEmpty())
    {
      builder.append(this.description).append(" ");
    }
    // Writes the name in parentheses followed by a comma and the version, the same shape the
    // pattern reads.
    builder.append("(").append(this.name).append("),").append(this.version);
    return builder.toString();
  }
}
