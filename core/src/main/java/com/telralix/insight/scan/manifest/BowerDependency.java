/*
 * Immutable Bower entry: name, version, and whether a leading "=" was recorded apart from the
 * version; toString prints "name:version" without that "=".
 */
package com.telralix.insight.scan.manifest;

public final class BowerDependency
{
  public final String name;

  public final String version;

  public final boolean hasEqual;

  public BowerDependency(final String name, final String version, final boolean hasEqual) {
    this.name = name;
    this.version = version;
    this.hasEqual = hasEqual;
  }

  @Override
  public String toString() {
    return this.name + ":" + this.version;
  }
}
