/*
 * Reduces a CRAN version to three long components, treating '-' like '.', and orders versions by
 * major, minor, then patch. Equality and hashing use the same three fields, so they agree with
 * that ordering.
 */
package com.telralix.data.ecosystem.versions;

import java.util.Objects;

public class CranVersion
    implements Version
{
  private final long major;

  private final long minor;

  private final long patch;

  public CranVersion(final String version) {
    if (StringUtils.isEmpty(version)) {
      throw new VersionFormatException("The version cannot be empty or null.");
    }

    // deals with versions like 1.0-1
    final String extendedVersion = version.replace("-", ".") + ".0.0";
    final String[] pieces = extendedVersion.split("\\.");

    major = Long.parseLong(pieces[0]);
    minor = Long.parseLong(pieces[1]);
    patch = Long.parseLong(pieces[2]);
  }

  /**
   * Returns the normalized three-part form, not the input text, so "1.0-1" reads back as "1.0.1".
   */
  public String getVersionString() {
    return major + "." + minor + "." + patch;
  }

  @Override
  public int compareTo(final Version that) {
    Objects.requireNonNull(that);
    if (that instanceof CranVersion) {
      CranVersion other = (CranVersion) that;

      int result = Long.compare(this.major, other.major);
      if (result != 0) {
        return result;
      }
      result = Long.compare(this.minor, other.minor);
      if (result != 0) {
        return result;
      }
      result = Long.compare(this.patch, other.patch);
      if (result != 0) {
        return result;
      }
      return result;
    }
    else {
      throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a CranVersion");
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return compareTo((CranVersion) o) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hash(major, minor, patch);
  }

  @Override
  public String toString() {
    return "CranVersion{" +
        "version=" + getVersionString() +
        '}';
  }
}
