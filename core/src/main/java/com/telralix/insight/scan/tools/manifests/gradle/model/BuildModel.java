/*
 * Holds what was read from one build file: its dependencies, its properties, which configurations
 * extend which, and which configurations count as compile scope. Parser visitors fill it by
 * appending through the add methods. Callers then read it back, directly or through the two
 * filtered dependency views. Those views split dependencies by the dot-joined method path under
 * which each one was declared.
 */
package com.telralix.insight.scan.tools.manifests.gradle.model;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class BuildModel
{

  private File buildFile;

  private List<ExternalDependency> dependencies = new LinkedList<>();

  private List<Property> properties = new LinkedList<>();

  /**
   * Maps a configuration to the configurations named in its extendsFrom call, in call order; a
   * repeated argument is stored again.
   */
  private Map<String, List<String>> configurationMap = new HashMap<>();

  /**
   * Every configuration name that counts as compile scope; adding the same name twice keeps one
   * entry.
   */
  private Set<String> compileScopeConfigurations = new HashSet<>();

  public File getBuildFile() {
    return buildFile;
  }

  public void setBuildFile(File buildFile) {
    this.buildFile = buildFile;
  }

  public List<ExternalDependency> getDependencies() {
    return dependencies;
  }

  public void addDependency(ExternalDependency dependency) {
    dependencies.add(dependency);
  }

  public List<Property> getProperties() {
    return properties;
  }

  public void addProperty(Property property) {
    properties.add(property);
  }

  public Map<String, List<String>> getConfigurationMap() {
    return configurationMap;
  }

  public void addConfigurationMapping(String key, String value) {
    // The list is created on the first mapping for a key, so later values for that key append to
    // it.
    configurationMap.computeIfAbsent(key, k -> new LinkedList<>()).add(value);
  }

  public boolean isCompileScopeConfiguration(String configuration) {
    return compileScopeConfigurations.contains(configuration);
  }

  public void addCompileScopeConfiguration(String compileScopeConfiguration) {
    compileScopeConfigurations.add(compileScopeConfiguration);
  }

  /**
   * Only dependencies and properties count, so a model holding just configuration data still
   * reports empty.
   */
  public boolean isEmpty() {
    return dependencies.isEmpty() && properties.isEmpty();
  }

  /**
   * Gets a list of managed dependencies
   *
   * @return List of managed dependencies, empty list if none
   */
  public List<ExternalDependency> getManagedDependencies() {
    if (null == dependencies) {
      return Collections.emptyList();
    }
    // Every dependency needs a non-null call path here, or endsWith throws a NullPointerException.
    return dependencies.stream()
        .filter(externalDependency -> externalDependency.getCallPath()
            .endsWith("dependencies.constraints"))
        .collect(Collectors.toList());
  }

  /**
   * Gets a list of direct dependencies
   *
   * @return List of direct dependencies, empty list if none
   */
  public List<ExternalDependency> getDirectDependencies() {
    if (null == dependencies) {
      return Collections.emptyList();
    }
    // The suffixes are disjoint: "buildscript.dependencies" counts as direct, while
    // "dependencies.constraints" ends in "constraints" and only shows up in the managed list.
    return dependencies.stream()
        .filter(externalDependency -> externalDependency.getCallPath().endsWith("dependencies"))
        .collect(Collectors.toList());
  }
}
