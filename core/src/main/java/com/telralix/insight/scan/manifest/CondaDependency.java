/*
 * Represents a conda package parsed either from a "name=version" line, which sets only name and
 * version, or from an explicit package URL, which also fills channel, subdir, build and archive
 * type. toString always gives "name=version".
 */
package com.telralix.insight.scan.manifest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CondaDependency
{
  public static final String SEPARATOR = "=";

  /**
   * The last three path segments give channel, subdir and file name, and the last two hyphens in
   * the file name split off version and build; e.g.
   * "pkgs/conda-forge/noarch/python-dateutil-2.8.2-pyhd8ed1ab_0.tar.bz2" gives name
   * "python-dateutil" and version "2.8.2".
   */
  private static final Pattern CONDA_EXPLICIT_URL_PATTERN = Pattern
      .compile("^.+/(?<channel>.+)/(?<subdir>.+)/(?<name>.+)-(?<version>.+)-(?<build>.+)\\.(?<type>conda|tar\\.bz2)$");

  private final String channel;

  private final String subdir;

  private final String name;

  private final String version;

  private final String build;

  private final String type;

  private CondaDependency(final String channel, final String subdir, final String name,
                          final String version, final String build, final String type)
  {
    this.channel = channel;
    this.subdir = subdir;
    this.name = name;
    this.version = version;
    this.build = build;
    this.type = type;
  }

  /**
   * Splits on every "=", so "numpy==1.26" gives version "" and "a=1=b" drops "=b"; a line without
   * "=" yields null.
   */
  public static CondaDependency fromString(final String line) {
    String[] array = line.split(SEPARATOR);
    if (array.length < 2) {
      return null;
    }
    return new CondaDependency(null, null, array[0], array[1], null, null);
  }

  public static CondaDependency fromUrl(final String line) {
    Matcher matcher = CONDA_EXPLICIT_URL_PATTERN.matcher(line);
    if (matcher.matches()) {
      return new CondaDependency(matcher.group("channel"), matcher.group("subdir"),
          matcher.group("name"), matcher.group("version"), matcher.group("build"),
          matcher.group("type"));
    }
    return null;
  }

  @Override
  public String toString() {
    return this.name + SEPARATOR + this.version;
  }

  public String getName() {
    return this.name;
  }

  public String getVersion() {
    return this.version;
  }

  public String getChannel() {
    return this.channel;
  }

  public String getSubdir() {
    return this.subdir;
  }

  public String getBuild() {
    return this.build;
  }

  public String getType() {
    return this.type;
  }
}
