/*
 * Wraps one parsed external dependency as the element whose location and version the build file
 * updater rewrites; it reports no component properties, always returning an empty map.
 */
package com.telralix.nexus.iq.manifests.gradle.updater;

import com.telralix.insight.scan.tools.manifests.gradle.model.ExternalDependency;

import java.util.Collections;
import java.util.Map;

/**
 * {@link BuildFileChange} which applies changes to a Dependency model element.
 */
public class DependencyChange
    implements BuildFileChange
{
  private final ExternalDependency dependency;

  public DependencyChange(final ExternalDependency dependency) {
    this.dependency = dependency;
  }

  @Override
  public ExternalDependency getModelElement() {
    return dependency;
  }

  @Override
  public Map<String, String> getComponentProperties() {
    return Collections.emptyMap();
  }
}
