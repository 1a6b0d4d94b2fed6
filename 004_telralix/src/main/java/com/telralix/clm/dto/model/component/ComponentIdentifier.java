package com.telralix.clm.dto.model.component;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Identifies a component by its format and the coordinates of that format. Equality depends only on
 * format and coordinates.
 */
public class ComponentIdentifier
{
  public static final String MAVEN_FORMAT = "maven";

  public static final String CONTAINER_FORMAT = "container";

  /**
   * Formats whose components carry no licence data.
   */
  public static final Set<String> NO_LICENSE_FORMATS =
      Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("alpine", "debian", "rpm", CONTAINER_FORMAT)));

  private static final Set<String> FORMATS_SUPPORTED_BY_HDS = Collections.unmodifiableSet(new LinkedHashSet<>(
      Arrays.asList(MAVEN_FORMAT, "npm", "nuget", "pypi", "gem", "golang", "cargo", "conan", "conda", "cran", "cocoapods",
          "composer", "swift", "pub", "bower", "drupal", "github", "alpine", "debian", "rpm", CONTAINER_FORMAT)));

  private String format;

  private SortedMap<String, String> coordinates = new TreeMap<>();

  public ComponentIdentifier() {
  }

  public ComponentIdentifier(final String format, final Map<String, String> coordinates) {
    this.format = format;
    if (coordinates != null) {
      this.coordinates.putAll(coordinates);
    }
  }

  public static ComponentIdentifier createMavenCoordinates(final String groupId, final String artifactId,
                                                           final String version)
  {
    return createMavenCoordinates(groupId, artifactId, version, "", "jar");
  }

  public static ComponentIdentifier createMavenCoordinates(final String groupId, final String artifactId,
                                                           final String version, final String classifier,
                                                           final String extension)
  {
    SortedMap<String, String> coordinates = new TreeMap<>();
    coordinates.put("groupId", groupId);
    coordinates.put("artifactId", artifactId);
    coordinates.put("version", version);
    coordinates.put("classifier", classifier);
    coordinates.put("extension", extension);
    return new ComponentIdentifier(MAVEN_FORMAT, coordinates);
  }

  public static ComponentIdentifier createContainerCoordinates(final String namespace, final String name,
                                                               final String version)
  {
    SortedMap<String, String> coordinates = new TreeMap<>();
    coordinates.put("namespace", namespace);
    coordinates.put("name", name);
    coordinates.put("version", version);
    return new ComponentIdentifier(CONTAINER_FORMAT, coordinates);
  }

  public static Set<String> getFormatsSupportedByHds() {
    return FORMATS_SUPPORTED_BY_HDS;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(final String format) {
    this.format = format;
  }

  public SortedMap<String, String> getCoordinates() {
    return coordinates;
  }

  public void setCoordinates(final Map<String, String> coordinates) {
    this.coordinates = new TreeMap<>(coordinates);
  }

  public String get(final String key) {
    return coordinates.get(key);
  }

  public boolean isMaven() {
    return MAVEN_FORMAT.equals(format);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ComponentIdentifier)) {
      return false;
    }
    ComponentIdentifier other = (ComponentIdentifier) obj;
    return Objects.equals(format, other.format) && Objects.equals(coordinates, other.coordinates);
  }

  @Override
  public int hashCode() {
    return Objects.hash(format, coordinates);
  }

  @Override
  public String toString() {
    return format + ":" + coordinates;
  }
}
