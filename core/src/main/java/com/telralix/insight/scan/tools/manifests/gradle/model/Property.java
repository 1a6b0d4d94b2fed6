package com.telralix.insight.scan.tools.manifests.gradle.model;

/**
 * A property set in a build file ({@code ext} block, {@code ext.name = ...}, {@code def}) or in a
 * gradle.properties file. Its location is that of the value.
 */
public class Property extends LocationAware
{
  private final BuildModel model;

  private String name;

  private String value;

  public Property(final BuildModel model) {
    this.model = model;
  }

  public BuildModel getModel() {
    return model;
  }

  public String getName() {
    return name;
  }

  public Property setName(final String name) {
    this.name = name;
    return this;
  }

  public String getValue() {
    return value;
  }

  public Property setValue(final String value) {
    this.value = value;
    return this;
  }

  @Override
  public String toString() {
    return name + '=' + value;
  }
}
