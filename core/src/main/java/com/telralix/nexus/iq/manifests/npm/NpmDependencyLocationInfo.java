package com.telralix.nexus.iq.manifests.npm;

/**
 * One dependency entry of a package.json section: its name, the version requirement as written,
 * and the 1-based line it was found on with that line's text.
 */
public class NpmDependencyLocationInfo
{
  private final String name;

  private final String version;

  private final int lineNumber;

  private final String lineContent;

  public NpmDependencyLocationInfo(
      final String name,
      final String version,
      final int lineNumber,
      final String lineContent)
  {
    this.name = name;
    this.version = version;
    this.lineNumber = lineNumber;
    this.lineContent = lineContent;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public String getLineContent() {
    return lineContent;
  }

  @Override
  public String toString() {
    return "NpmDependencyLocationInfo{" +
        "name='" + name + '\'' +
        ", version='" + version + '\'' +
        ", lineNumber=" + lineNumber +
        '}';
  }
}
