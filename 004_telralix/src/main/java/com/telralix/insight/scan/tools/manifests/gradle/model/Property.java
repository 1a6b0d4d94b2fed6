package com.telralix.insight.scan.tools.manifests.gradle.model;

/**
 * A property defined in a build file or in gradle.properties, for example springVersion = '5.0.0'.
 * The location is that of the value, so an updater rewrites the value and nothing else.
 */
public class Property extends LocationAware
{
  private final BuildModel model;

  private final String name;

  private final String value;

  public Property(final BuildModel model, final String name, final String value) {
    this.model = model;
    this.name = name;
    this.value = value;
  }

  public BuildModel getModel() {
    return model;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "Property{" +
        "name='" + name + '\'' +
        ", value='" + value + '\'' +
        super.toString() +
        '}';
  }
}
