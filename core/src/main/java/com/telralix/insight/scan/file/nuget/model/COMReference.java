/*
 * Holds one COMReference read by NugetFactory. For VersionMajor 2 and VersionMinor 4 the version
 * is 2.4, and without VersionMajor it is null.
 */
package com.telralix.insight.scan.file.nuget.model;

/**
 * A COM reference; its version is VersionMajor.VersionMinor.
 */
public class COMReference
{
  String include;

  String versionMajor;

  String versionMinor;

  public String getInclude() {
    return include;
  }

  public String getVersion() {
    if (versionMajor == null) {
      return null;
    }
    return versionMinor == null ? versionMajor : versionMajor + '.' + versionMinor;
  }
}
