/*
 * Wraps a parsed Go dependency as a manifest change so that the updater can read the dependency's
 * version position. It carries no component properties and returns an empty map.
 */
package com.telralix.nexus.iq.manifests.go.updater;

import com.telralix.nexus.iq.manifests.go.model.GoDependency;

import java.util.Collections;
import java.util.Map;

/**
 * {@link GoModFileChange} for a {@link GoDependency}
 */
public class GoDependencyChange
    implements GoModFileChange
{

  private final GoDependency dependency;

  public GoDependencyChange(final GoDependency dependency) {
    this.dependency = dependency;
  }

  @Override
  public GoDependency getModelElement() {
    return dependency;
  }

  @Override
  public Map<String, String> getComponentProperties() {
    return Collections.emptyMap();
  }
}
