/*
 * Value objects that describe one edit to a pom as a map of strings. DependencyChange carries
 * groupId, artifactId, version, classifier and type; PropertyChange carries only propertyKey.
 * Equality, hashing and toString depend on that map alone, so two changes with the same entries
 * are interchangeable.
 */
package com.telralix.nexus.iq.manifests.maven;

import com.google.common.collect.ImmutableMap;
import com.telralix.nexus.iq.manifests.ManifestChange;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class PomChange
    implements ManifestChange
{
  /**
   * Assigned only in the subclass constructors, which makes it non-null for every instance built
   * through the factories.
   */
  @Nonnull
  protected Map<String, String> properties;

  static DependencyChange createDependencyChange(
      final String groupId,
      final String artifactId,
      final String version,
      final String classifier,
      final String type)
  {
    // The factories are package-private, so only code in this package can create changes.
    return new DependencyChange(groupId, artifactId, version, classifier, type);
  }

  static PropertyChange createPropertyChange(final String propertyKey) {
    return new PropertyChange(propertyKey);
  }

  @Override
  @Nonnull
  public Map<String, String> getComponentProperties() {
    return properties;
  }

  @Override
  public String toString() {
    // Gives output such as PropertyChange{properties={propertyKey=foo}}.
    return getClass().getSimpleName() + "{" + "properties=" + properties + '}';
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PomChange)) {
      return false;
    }
    final PomChange pomChange = (PomChange) o;
    // Compares maps only, ignoring the subclass. A DependencyChange and a PropertyChange never
    // compare equal because their key sets differ (five keys against one).
    return properties.equals(pomChange.properties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(properties);
  }

  public static class DependencyChange
      extends PomChange
  {

    DependencyChange(
        final String groupId,
        final String artifactId,
        final String version,
        final String classifier,
        final String type)
    {
      // Guava's ImmutableMap.of throws NullPointerException on any null value, so all five
      // coordinates must be non-null here; the map keeps this key order.
      properties = ImmutableMap.of(
          "groupId", groupId,
          "artifactId", artifactId,
          "version", version,
          "classifier", classifier,
          "type", type
      );
    }
  }

  public static class PropertyChange
      extends PomChange
  {
    PropertyChange(final String propertyKey) {
      // singletonMap is immutable and holds exactly one entry under "propertyKey".
      this.properties = Collections.singletonMap("propertyKey", propertyKey);
    }
  }
}
