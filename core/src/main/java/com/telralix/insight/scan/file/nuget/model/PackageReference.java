package com.telralix.insight.scan.file.nuget.model;

import java.util.Locale;

/**
 * A NuGet package reference; each value may be given as an attribute or a child element.
 */
public class PackageReference
{
  String include;

  String version;

  String includeAssets;

  String excludeAssets;

  public String getInclude() {
    return include;
  }

  public String getVersion() {
    return version;
  }

  /**
   * In lower case, e.g. "none".
   */
  public String getIncludeAssets() {
    return includeAssets == null ? null : includeAssets.trim().toLowerCase(Locale.ROOT);
  }

  /**
   * In lower case, e.g. "all".
   */
  public String getExcludeAssets() {
    return excludeAssets == null ? null : excludeAssets.trim().toLowerCase(Locale.ROOT);
  }
}
