/*
 * Holds a component's format and its coordinates in a key-sorted map, with factories that fill the
 * Maven and container coordinate sets. Building an identifier checks nothing: validate() rejects a
 * blank format or coordinate name, ensureComplete() rejects blank required coordinates, and
 * callers decide when to run either. The map is handed out by getCoordinates() itself, so equality
 * and hash code follow any change made through it. createAlternativeVersion() copies before
 * changing the version and leaves the source identifier as it was.
 */
package com.telralix.clm.dto.model.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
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

  /**
   * Wider than NO_LICENSE_FORMATS and contains all four of its entries; the LinkedHashSet keeps
   * the listed order for anyone iterating it.
   */
  private static final Set<String> FORMATS_SUPPORTED_BY_HDS = Collections.unmodifiableSet(new LinkedHashSet<>(
      Arrays.asList(MAVEN_FORMAT, "npm", "nuget", "pypi", "gem", "golang", "cargo", "conan", "conda", "cran", "cocoapods",
          "composer", "swift", "pub", "bower", "drupal", "github", "alpine", "debian", "rpm", CONTAINER_FORMAT)));

  private String format;

  /**
   * Sorted by key, so two identifiers built from maps in different orders print the same way and
   * compare equal.
   */
  private SortedMap<String, String> coordinates = new TreeMap<>();

  public ComponentIdentifier() {
  }

  /**
   * Copies the entries into this identifier's own map, so later changes to the caller's map don't
   * reach it; a null map leaves the coordinates empty.
   */
  public ComponentIdentifier(final String format, final Map<String, String> coordinates) {
    this.format = format;
    if (coordinates != null) {
      this.coordinates.putAll(coordinates);
    }
  }

  public static ComponentIdentifier createMavenCoordinates(final String groupId, final String artifactId,
                                                           final String version)
  {
    // Defaults the classifier to an empty string and the extension to "jar", so these coordinates
    // always take part in equality.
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

  /**
   * The set is unmodifiable, so callers get a read-only view.
   */
  public static Set<String> getFormatsSupportedByHds() {
    return FORMATS_SUPPORTED_BY_HDS;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(final String format) {
    this.format = format;
  }

  /**
   * Returns the live map, not a copy: putting or removing a coordinate here changes this
   * identifier and its hash code.
   */
  public SortedMap<String, String> getCoordinates() {
    return coordinates;
  }

  /**
   * Copies into a fresh TreeMap, replacing the shared map, so a map obtained earlier from
   * getCoordinates() no longer affects this identifier.
   */
  public void setCoordinates(final Map<String, String> coordinates) {
    this.coordinates = new TreeMap<>(coordinates);
  }

  public String get(final String key) {
    return coordinates.get(key);
  }

  public boolean isMaven() {
    return MAVEN_FORMAT.equals(format);
  }

  /**
   * Throws InvalidComponentIdentifierException when the format is blank or a coordinate has a blank
   * name.
   */
  public void validate() {
    if (format == null || format.trim().isEmpty()) {
      throw new InvalidComponentIdentifierException("Component identifier format is required");
    }
    for (String name : coordinates.keySet()) {
      if (name == null || name.trim().isEmpty()) {
        throw new InvalidComponentIdentifierException("Component identifier coordinate names must not be blank");
      }
    }
  }

  /**
   * Throws InvalidComponentIdentifierException naming the coordinates that a complete identifier
   * of this format needs and that are blank: groupId, artifactId and version for Maven, name and
   * version for the other formats.
   */
  public void ensureComplete() {
    // Only Maven differs; any other format, including a null one, needs name and version. For
    // example, a container identifier with an empty version throws "The following coordinates are
    // missing for format container: version".
    List<String> required = isMaven() ? Arrays.asList("groupId", "artifactId", "version") : Arrays.asList("name", "version");
    List<String> missing = new ArrayList<>();
    for (String name : required) {
      String value = coordinates.get(name);
      // Whitespace-only values count as missing, just as absent keys do.
      if (value == null || value.trim().isEmpty()) {
        missing.add(name);
      }
    }
    if (!missing.isEmpty()) {
      throw new InvalidComponentIdentifierException(
          "The following coordinates are missing for format " + format + ": " + String.join(",", missing));
    }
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
    // Map equality compares entries, so the same coordinates under the same format are equal
    // whatever map type they came from.
    return Objects.equals(format, other.format) && Objects.equals(coordinates, other.coordinates);
  }

  @Override
  public int hashCode() {
    // Built from the mutable map, so changing coordinates after an identifier is put in a hash set
    // or used as a map key leaves it unreachable there.
    return Objects.hash(format, coordinates);
  }

  /**
   * A copy of this identifier whose version coordinate is the given one; the other coordinates and
   * the format stay.
   */
  public ComponentIdentifier createAlternativeVersion(final String version) {
    // The constructor copies the coordinates, so the put below leaves this identifier's version
    // untouched.
    ComponentIdentifier alternative = new ComponentIdentifier(format, coordinates);
    alternative.coordinates.put("version", version);
    return alternative;
  }

  @Override
  public String toString() {
    // For example, createMavenCoordinates("g", "a", "1") prints "maven:{artifactId=a, classifier=,
    // extension=jar, groupId=g, version=1}".
    return format + ":" + coordinates;
  }
}
