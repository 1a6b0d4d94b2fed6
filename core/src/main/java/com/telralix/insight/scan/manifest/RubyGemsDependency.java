/*
 * Parses one indented gem line, "name (version)" or "name (= version)", into a name, a bare
 * version and its count of leading whitespace; fromString is the only way to build one. toString
 * rebuilds the line from those parts, while equals and hashCode ignore the indent, so one gem at
 * two depths compares equal.
 */
package com.telralix.insight.scan.manifest;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RubyGemsDependency {
  private final String name;
  private final String version;
  private final int indentLevel; // nested-ness of the dependency

  /**
   * Requires whitespace, then "(", an optional "= " and a space-free token that ends the line with
   * ")", so "rack (~> 2.0)" does not match.
   */
  public static final Pattern DEPENDENCY_WITH_VERSION_PATTERN =
      Pattern.compile("^(.*?)(\\s\\()(=\\s)?(\\S+\\))$");

  private RubyGemsDependency(String name, String version, int indentLevel) {
    this.name = name;
    this.version = version;
    this.indentLevel = indentLevel;
  }

  public static RubyGemsDependency fromString(String line) {
    Matcher matcher = DEPENDENCY_WITH_VERSION_PATTERN.matcher(line);
    if (!matcher.find()) {
      return null;
    }
    // For "      rack (= 2.2.3)" this counts 6, which toString uses to re-indent the line and,
    // since 6 exceeds 4, to restore the "= ".
    int spaces = 0;
    for (char ch : line.toCharArray()) {
      if (Character.isWhitespace(ch)) {
        spaces++;
      } else {
        break;
      }
    }
    String name = line.substring(0, line.indexOf("(")).trim();
    String version = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
    // Stores "= 2.2.3" as "2.2.3".
    if (version.startsWith("= ")) {
      version = version.substring(2);
    }
    return new RubyGemsDependency(name, version, spaces);
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object otherObject) {
    if (otherObject == this) {
      return true;
    }

    if (!(otherObject instanceof RubyGemsDependency)) {
      return false;
    }

    RubyGemsDependency otherRubyGemsDependency = (RubyGemsDependency) otherObject;
    return Objects.equals(name, otherRubyGemsDependency.name)
        && Objects.equals(version, otherRubyGemsDependency.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, version);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < indentLevel; i++) {
      sb.append(" ");
    }

    sb.append(getName()).append(" (");
    if (indentLevel > 4) { // 4 spaces = top level dependency, 6 spaces = sub-dependency, etc.
      sb.append("= ");
    }
    sb.append(getVersion()).append(")");

    return sb.toString();
  }
}
