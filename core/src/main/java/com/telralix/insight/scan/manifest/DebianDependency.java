/*
 * Parses one line holding a name and a version into a dependency that remembers whether its
 * version string points to Ubuntu or Debian. fromString splits the version at a separator before
 * the distribution marker, keeping the part before it as the version and the rest as a suffix.
 * getNamespace later maps that suffix to a label and falls back to debian when no marker was
 * found. Equality, hashing and toString all use the name, version and suffix together.
 */
package com.telralix.insight.scan.manifest;

import java.util.Objects;

public class DebianDependency
{
  /**
   * Order matters: UBUNTU is tried before DEBIAN, so a version containing both markers is split at
   * the ubuntu one.
   */
  private enum SupportedNamespaces
  {
    UBUNTU("ubuntu", "ubuntu"), DEBIAN("deb", "debian");

    /**
     * Substring searched for inside the version string.
     */
    private final String id;

    /**
     * Value that getNamespace returns for this distribution.
     */
    private final String label;

    private SupportedNamespaces(final String id, final String label) {
      this.id = id;
      this.label = label;
    }
  }

  private final String name;

  private final String version;

  private final String namespacePart;

  private DebianDependency(final String name, final String version, final String namespacePart) {
    this.name = name;
    this.version = version;
    this.namespacePart = namespacePart;
  }

  public static DebianDependency fromString(final String line) {
    if (line == null || line.isEmpty())
    {
      return null;
    }

    final String fields[] = line.split("\\s+");
    // Lines with one token, or with extra tokens after the version, are rejected.
    if (fields.length != 2)
    {
      return null;
    }

    final String name = fields[0].trim();
    if (name.isEmpty())
    {
      return null;
    }
    final String versionWithMetaData = fields[1].trim();
    if (versionWithMetaData.isEmpty())
    {
      return null;
    }

    for (final SupportedNamespaces namespace : SupportedNamespaces.values())
    {
      if (versionWithMetaData.contains(namespace.id))
      {
        // The last occurrence is used, and each separator search below runs backward from it.
        final int idIndex = versionWithMetaData.lastIndexOf(namespace.id);
        int index;
        // The split falls at the last '~', then '+', then '-' before the id. For example,
        // "1.2-3ubuntu1" gives version "1.2" and part "-3ubuntu1".
        if (versionWithMetaData.lastIndexOf("~", idIndex) >= 0)
        {
          // Separators are tried by kind, not by distance: any '~' wins even when a '+' lies
          // nearer the marker, so "1.0~rc1+deb9" gives version "1.0" and suffix "~rc1+deb9".
          index = versionWithMetaData.lastIndexOf("~", idIndex);
        }
        else if (versionWithMetaData.lastIndexOf("+", idIndex) >= 0)
        {
          index = versionWithMetaData.lastIndexOf("+", idIndex);
        }
        else if (versionWithMetaData.lastIndexOf("-", idIndex) >= 0)
        {
          index = versionWithMetaData.lastIndexOf("-", idIndex);
        }
        else
        {
          // With no separator before the marker the split falls right at it, so "1.2ubuntu1" gives
          // "1.2" and "ubuntu1".
          index = idIndex;
        }

        final String version = versionWithMetaData.substring(0, index);
        // The split index never lies past the marker, so the suffix still contains the id that
        // getNamespace searches for.
        final String namespacePart = versionWithMetaData.substring(index);

        return new DebianDependency(name, version, namespacePart);
      }
    }

    // assume debian if we cant determine the platform of the dependency.
    return new DebianDependency(name, versionWithMetaData, null);
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  /**
   * Because the suffix holds the matched id and UBUNTU is tried first here as well, this returns
   * the same distribution that fromString chose.
   */
  public String getNamespace() {
    if (namespacePart != null)
    {
      for (final SupportedNamespaces namespace : SupportedNamespaces.values())
      {
        if (namespacePart.contains(namespace.id))
        {
          return namespace.label;
        }
      }
    }

    // assume debian if we cant determine the platform of the dependency.
    return SupportedNamespaces.DEBIAN.label;
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this)
    {
      return true;
    }
    if (!(other instanceof DebianDependency))
    {
      return false;
    }

    final DebianDependency otherDependency = (DebianDependency) other;
    return Objects.equals(name, otherDependency.name) && Objects.equals(version, otherDependency.version)
        && Objects.equals(namespacePart, otherDependency.namespacePart);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, version, namespacePart);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // Appending the suffix right after the version rebuilds the original version string, for
    // example the name, a tab, then "1.2-3ubuntu1".
    sb.append(name).append("\t").append(version);
    if (namespacePart != null)
    {
      sb.append(namespacePart);
    }
    return sb.toString();
  }
}
