package com.telralix.insight.scan.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * Prepares the properties of a scan: older property names are moved to the current ones, and the
 * defaults fill in what a request leaves unset.
 */
public class ScanPropertiesLoader
{
  /**
   * Older names (those of the deprecated PathConfig fields) and the names they stand for.
   */
  private static final Map<String, String> ALIASES = new LinkedHashMap<>();

  static {
    ALIASES.put("includeDirs", "dirIncludes");
    ALIASES.put("excludeDirs", "dirExcludes");
    ALIASES.put("includeFiles", "fileIncludes");
    ALIASES.put("excludeFiles", "fileExcludes");
    ALIASES.put("proprietaryPkgs", "proprietaryPackages");
  }

  private final Logger log;

  public ScanPropertiesLoader(final Logger log) {
    this.log = log;
  }

  /**
   * An alias's value is appended (comma separated) to the value of the name it stands for, and the
   * alias is removed.
   */
  public void resolveAliases(final Properties properties) {
    for (final Map.Entry<String, String> alias : ALIASES.entrySet()) {
      final String value = properties.getProperty(alias.getKey());
      if (value == null) {
        continue;
      }
      properties.remove(alias.getKey());
      final String current = properties.getProperty(alias.getValue());
      properties.setProperty(alias.getValue(),
          current == null || current.trim().isEmpty() ? value : current + ',' + value);
      log.debug("Scan property {} taken as {}", alias.getKey(), alias.getValue());
    }
  }

  /**
   * Sets each property of the class-path resource that the properties do not hold yet.
   */
  public void loadDefaults(final Properties properties, final String resourceName) throws IOException {
    final Properties defaults = new Properties();
    try (InputStream is = getClass().getClassLoader().getResourceAsStream(resourceName)) {
      if (is == null) {
        throw new IOException("Missing scan defaults " + resourceName);
      }
      defaults.load(is);
    }
    for (final String key : defaults.stringPropertyNames()) {
      if (!properties.containsKey(key)) {
        properties.setProperty(key, defaults.getProperty(key));
      }
    }
  }
}
