/*
 * Parses one dependency line of a CocoaPods lockfile's PODS list, such as "  - Foo/Core (= 1.2):",
 * into name, version, indentation and flags; toString rebuilds the line from them. Equality
 * ignores indentation and flags, so the same pod at different nesting levels counts as one.
 */
package com.telralix.insight.scan.manifest;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CocoaPodsDependency
{
  /**
   * Requires the line to end in "(version)" or "(version):"; the version may not contain spaces
   * except after a leading "= ".
   */
  private static final Pattern DEPENDENCY_WITH_VERSION_PATTERN = Pattern
      .compile("^(.*?)(\\s\\()(=\\s)?(\\S+\\))([:]?)$");

  private final String name;

  private final String version;

  private final int indentLevel;

  private final boolean hasSubDependencies;

  private final boolean hasEqualVersion;

  private CocoaPodsDependency(final String name, final String version,
                              final int indentLevel, final boolean hasSubDependencies,
                              final boolean hasEqualVersion)
  {
    this.name = name;
    this.version = version;
    this.indentLevel = indentLevel;
    this.hasSubDependencies = hasSubDependencies;
    this.hasEqualVersion = hasEqualVersion;
  }

  public static CocoaPodsDependency fromString(final String line) {
    boolean hasEqualVersion = false;
    Matcher matcher = DEPENDENCY_WITH_VERSION_PATTERN.matcher(line);
    if (!matcher.find()) {
      return null;
    }
    // The line must contain "-" before the name; the indent is the number of characters before it,
    // e.g. 4 for "    - Foo (1.0)".
    int spaces = line.substring(0, line.indexOf("-")).length();
    boolean hasSubDependencies = line.charAt(line.length() - 1) == ':';
    // Drops the list marker and splits on "/": a two-part "Foo/Core" yields "Core", while any
    // other count of parts yields the first segment, so "A/B/C" gives "A".
    String specAndSubSpec = line.substring(0, line.indexOf("(")).replaceFirst("-", "")
        .trim();
    String[] parts = specAndSubSpec.split("/");
    String name;
    if (parts.length == 2) {
      name = parts[1];
    }
    else {
      name = parts[0];
    }
    // Takes the text between the first "(" and the first ")"; a leading "= " is cut and remembered
    // so toString can restore it.
    String version = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
    if (version.startsWith("= ")) {
      version = version.substring(2);
      hasEqualVersion = true;
    }
    return new CocoaPodsDependency(name, version, spaces, hasSubDependencies,
        hasEqualVersion);
  }

  public String getName() {
    return this.name;
  }

  public String getVersion() {
    return this.version;
  }

  public int getIndentLevel() {
    return this.indentLevel;
  }

  @Override
  public boolean equals(final Object otherObject) {
    if (otherObject == this) {
      return true;
    }
    if (!(otherObject instanceof CocoaPodsDependency)) {
      return false;
    }
    CocoaPodsDependency otherCocoaPodsDependency = (CocoaPodsDependency) otherObject;
    return Objects.equals(this.name, otherCocoaPodsDependency.name)
        && Objects.equals(this.version, otherCocoaPodsDependency.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.name, this.version);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < this.indentLevel; i++) {
      sb.append(" ");
    }
    sb.append("- ").append(this.name).append(" (");
    if (hasEqualVersion) {
      sb.append("= ");
    }
    sb.append(this.version).append(")");
    if (this.hasSubDependencies) {
      sb.append(":");
    }
    return sb.toString();
  }
}
