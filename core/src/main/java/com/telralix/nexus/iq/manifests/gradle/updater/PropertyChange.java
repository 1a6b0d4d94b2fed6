/*
 * Wraps one parsed property definition so the build file updater takes its property route and
 * replaces the value; it reports no component properties, always returning an empty map.
 */
package com.telralix.nexus.iq.manifests.gradle.updater;

import com.telralix.insight.scan.tools.manifests.gradle.model.Property;

import java.util.Collections;
import java.util.Map;

/**
 * {@link BuildFileChange} implementation that applies changes to a Property model element.
 */
public class PropertyChange
    implements BuildFileChange
{
  private final Property property;

  public PropertyChange(final Property property) {
    this.property = property;
  }

  @Override
  public Property getModelElement() {
    return property;
  }

  @Override
  public Map<String, String> getComponentProperties() {
    return Collections.emptyMap();
  }
}
