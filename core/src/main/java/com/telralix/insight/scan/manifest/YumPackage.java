/*
 * Parses one whitespace-separated package listing line into name, architecture and version,
 * returning null rather than throwing whenever a part is missing or empty. Columns after the
 * second are ignored, and toString joins the parts back as name.arch, a tab, then the version.
 */
package com.telralix.insight.scan.manifest;

import java.util.Objects;

public class YumPackage {
  private final String name;
  private final String arch;
  private final String version;

  private YumPackage(String name, String arch, String version) {
    this.name = name;
    this.arch = arch;
    this.version = version;
  }

  public static YumPackage fromLine(String line) {
    if (line == null || line.isEmpty()) return null;
    // A line with leading whitespace yields an empty first section and is rejected below.
    String[] sections = line.split("\\s+");
    if (sections.length < 2) return null;
    String version = sections[1].trim();
    if (version.isEmpty()) return null;
    String nameAndArch = sections[0].trim();
    if (nameAndArch.isEmpty()) return null;
    // The last dot splits off the arch, so "python3.11.x86_64" gives name "python3.11" and arch
    // "x86_64"; a first column without any dot returns null.
    int archSeparator = nameAndArch.lastIndexOf(".");
    if (archSeparator < 0) return null;
    String name = nameAndArch.substring(0, archSeparator);
    String arch = nameAndArch.substring(archSeparator + 1);
    return new YumPackage(name, arch, version);
  }

  public String getName() {
    return name;
  }

  public String getArch() {
    return arch;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object otherObject) {
    if (otherObject == this) {
      return true;
    }

    if (!(otherObject instanceof YumPackage)) {
      return false;
    }

    YumPackage otherYumPackage = (YumPackage) otherObject;
    return Objects.equals(name, otherYumPackage.name)
        && Objects.equals(arch, otherYumPackage.arch)
        && Objects.equals(version, otherYumPackage.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, arch, version);
  }

  @Override
  public String toString() {
    return name + "." + arch + "\t" + version;
  }
}
