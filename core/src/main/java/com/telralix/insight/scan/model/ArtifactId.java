package com.telralix.insight.scan.model;

import java.io.Serializable;

/**
 * An artifact kind plus an id whose parts are joined by SEPARATOR. The factories always put the
 * version last so that getVersion can find it.
 */
public class ArtifactId implements Serializable {
  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 8020935824181583347L;

  /** The character used to separate the components of an artifact id (kind and id). */
  public static final char SEPARATOR = ':';

  public static final String KIND_MAVEN = "maven";
  public static final String KIND_IVY = "ivy";
  public static final String KIND_OSGI = "osgi";
  public static final String KIND_NUGET = "nuget";

  /** @see #getKind() */
  private String kind;

  /** @see #getId() */
  private String id;

  /** Creates an empty identifier. */
  public ArtifactId() {}

  /**
   * Creates an identifier with the specified kind and id.
   *
   * @param kind The identifier kind, may be {@code null}.
   * @param id The identifier, may be {@code null}.
   */
  public ArtifactId(String kind, String id) {
    setKind(kind);
    setId(id);
  }

  /**
   * Splits the specified id into its sub components.
   *
   * @param id The id to split, may be {@code null}.
   * @return The split id or {@code null} if the input id was {@code null}.
   */
  public static String[] split(String id) {
    if (id == null) {
      return null;
    }
    // The -1 limit keeps trailing empty parts, so "g:a:" splits into three parts, not two. This
    // matters because the factories write null parts as empty strings.
    return id.split("\\:", -1);
  }

  /**
   * Creates a Maven identifier from the specified parameters.
   *
   * @param groupId The associated group id, may be {@code null}.
   * @param artifactId The associated artifact id, may be {@code null}.
   * @param version The associated version, may be {@code null}.
   * @return The Maven identifier, never {@code null}.
   */
  public static ArtifactId maven(String groupId, String artifactId, String version) {
    // Null parts become empty strings so the part count stays fixed: maven(null, "a", null) gives
    // ":a:".
    String id = emptify(groupId) + ':' + emptify(artifactId) + ':' + emptify(version);
    return new ArtifactId(KIND_MAVEN, id);
  }

  /**
   * Creates a Maven identifier from the specified parameters.
   *
   * @param groupId The associated group id, may be {@code null}.
   * @param artifactId The associated artifact id, may be {@code null}.
   * @param extension The associated extension, may be {@code null}.
   * @param classifier The associated classifier, may be {@code null}.
   * @param version The associated version, may be {@code null}.
   * @return The Maven identifier, never {@code null}.
   */
  public static ArtifactId maven(
      String groupId, String artifactId, String extension, String classifier, String version) {
    StringBuilder buffer = new StringBuilder(128);
    buffer.append(emptify(groupId));
    buffer.append(':').append(emptify(artifactId));
    buffer.append(':').append(emptify(extension));
    // An absent classifier drops its slot entirely, so the id has four parts without one and five
    // with one: "g:a:jar:1.0" versus "g:a:jar:sources:1.0". Anyone reading parts by position has
    // to check the count first.
    if (classifier != null && !classifier.isEmpty()) {
      buffer.append(':').append(classifier);
    }
    buffer.append(':').append(emptify(version));
    return new ArtifactId(KIND_MAVEN, buffer.toString());
  }

  /**
   * Creates an OSGi identifier from the specified parameters.
   *
   * @param bundleId The symbolic bundle id, may be {@code null}.
   * @param version The bundle version, may be {@code null}.
   * @return The OSGi identifier, never {@code null}.
   */
  public static ArtifactId osgi(String bundleId, String version) {
    String id = emptify(bundleId) + ':' + emptify(version);
    return new ArtifactId(KIND_OSGI, id);
  }

  /**
   * Creates a NuGet identifier from the specified parameters.
   *
   * @param packageId The package id, may be {@code null}.
   * @param version The package version, may be {@code null}.
   * @return The NuGet identifier, never {@code null}.
   */
  public static ArtifactId nuget(String packageId, String version) {
    String id = emptify(packageId) + ':' + emptify(version);
    return new ArtifactId(KIND_NUGET, id);
  }

  private static String emptify(String str) {
    return (str != null) ? str : "";
  }

  /**
   * Gets the identifier kind. Examples for the kind include "maven", "ivy", "osgi".
   *
   * @return The identifier kind or {@code null}.
   */
  public String getKind() {
    return this.kind;
  }

  /**
   * Sets the identifier kind.
   *
   * @param kind The identifier kind, may be {@code null}.
   * @see #getKind()
   */
  public void setKind(String kind) {
    this.kind = kind;
  }

  /**
   * Gets the identifier. For instance, a Maven artifact id may be "org.pizza:margherita:1.0".
   *
   * @return The identifier or {@code null}.
   */
  public String getId() {
    return this.id;
  }

  /**
   * Sets the identifier.
   *
   * @param id The identifier, may be {@code null}.
   * @see #getId()
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Gets the version of this identifier. The version is simply the substring after the last {@link
   * #SEPARATOR} in the full identifier.
   *
   * @return The version or {@code null} if none.
   */
  public String getVersion() {
    if (this.id == null) {
      return null;
    }
    // Takes everything after the last colon, so an id ending in ":" yields an empty string rather
    // than null. The result is null only when the id is null or has no colon.
    int colon = this.id.lastIndexOf(SEPARATOR);
    if (colon < 0) {
      return null;
    }
    return this.id.substring(colon + 1);
  }

  /**
   * Renders the artifact id. The returned string contains the kind and id, separated by {@link
   * #SEPARATOR}.
   */
  @Override
  public String toString() {
    // A null kind or id is rendered as the text "null".
    return getKind() + SEPARATOR + getId();
  }
}
