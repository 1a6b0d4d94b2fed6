package com.telralix.insight.scan.file.nuget.model;

/**
 * An assembly reference, e.g. {@code Include="log4net, Version=2.0.8.0, Culture=neutral"}: the name
 * is the first part of Include, the version its Version part.
 */
public class Reference
{
  String include;

  public String getName() {
    return include == null ? null : include.split(",")[0].trim();
  }

  public String getVersion() {
    if (include != null) {
      for (final String part : include.split(",")) {
        final String[] keyValue = part.split("=", 2);
        if (keyValue.length == 2 && "Version".equalsIgnoreCase(keyValue[0].trim())) {
          return keyValue[1].trim();
        }
      }
    }
    return null;
  }
}
