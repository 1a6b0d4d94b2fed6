package com.telralix.insight.purl;

import com.github.packageurl.MalformedPackageURLException;
import com.github.packageurl.PackageURL;
import com.github.packageurl.PackageURLBuilder;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.InvalidComponentIdentifierException;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A component named by its package URL. It converts to and from a ComponentIdentifier: the purl
 * type is the format; for Maven, namespace, name and version are groupId, artifactId and version
 * and the classifier and type qualifiers are classifier and extension; for the other formats the
 * namespace, name and version coordinates and the qualifiers carry over as they are. Equality and
 * the string form follow the canonical package URL.
 */
public class PackageUrlIdentifier
{
  private static final String MAVEN_CLASSIFIER = "classifier";

  private static final String MAVEN_TYPE = "type";

  private final PackageURL packageUrl;

  /**
   * Throws InvalidPackageURLException when the text is not a package URL.
   */
  public PackageUrlIdentifier(final String packageUrl) {
    try {
      this.packageUrl = new PackageURL(packageUrl);
    }
    catch (MalformedPackageURLException | NullPointerException e) {
      throw new InvalidPackageURLException("Invalid package URL: " + packageUrl, e);
    }
  }

  public static PackageUrlIdentifier fromComponentIdentifier(final ComponentIdentifier componentIdentifier) {
    String packageUrl = toPackageUrl(componentIdentifier);
    return packageUrl == null ? null : new PackageUrlIdentifier(packageUrl);
  }

  /**
   * The canonical package URL of the identifier, or null for a null identifier.
   */
  public static String toPackageUrl(final ComponentIdentifier componentIdentifier) {
    if (componentIdentifier == null) {
      return null;
    }
    Map<String, String> coordinates = new TreeMap<>(componentIdentifier.getCoordinates());
    PackageURLBuilder builder = PackageURLBuilder.aPackageURL().withType(componentIdentifier.getFormat());
    if (componentIdentifier.isMaven()) {
      builder.withNamespace(coordinates.remove("groupId"))
          .withName(coordinates.remove("artifactId"))
          .withVersion(coordinates.remove("version"));
      withQualifier(builder, MAVEN_CLASSIFIER, coordinates.remove("classifier"));
      withQualifier(builder, MAVEN_TYPE, coordinates.remove("extension"));
    }
    else {
      builder.withNamespace(coordinates.remove("namespace"))
          .withName(coordinates.remove("name"))
          .withVersion(coordinates.remove("version"));
      coordinates.forEach((key, value) -> withQualifier(builder, key, value));
    }
    try {
      return builder.build().canonicalize();
    }
    catch (MalformedPackageURLException e) {
      throw new InvalidPackageURLException("Cannot form a package URL from " + componentIdentifier, e);
    }
  }

  private static void withQualifier(final PackageURLBuilder builder, final String key, final String value) {
    if (value != null && !value.isEmpty()) {
      builder.withQualifier(key, value);
    }
  }

  public String getType() {
    return packageUrl.getType();
  }

  public String getNamespace() {
    return packageUrl.getNamespace();
  }

  public String getName() {
    return packageUrl.getName();
  }

  public String getVersion() {
    return packageUrl.getVersion();
  }

  /**
   * Never null: a package URL without qualifiers gives an empty map.
   */
  public Map<String, String> getQualifiers() {
    Map<String, String> qualifiers = packageUrl.getQualifiers();
    return qualifiers == null ? Collections.emptyMap() : Collections.unmodifiableMap(qualifiers);
  }

  public ComponentIdentifier toComponentIdentifier() {
    Map<String, String> qualifiers = getQualifiers();
    if (ComponentIdentifier.MAVEN_FORMAT.equals(getType())) {
      String classifier = qualifiers.get(MAVEN_CLASSIFIER);
      String extension = qualifiers.get(MAVEN_TYPE);
      return ComponentIdentifier.createMavenCoordinates(getNamespace(), getName(), getVersion(),
          classifier == null ? "" : classifier, extension == null ? "jar" : extension);
    }
    Map<String, String> coordinates = new TreeMap<>(qualifiers);
    putIfPresent(coordinates, "namespace", getNamespace());
    putIfPresent(coordinates, "name", getName());
    putIfPresent(coordinates, "version", getVersion());
    return new ComponentIdentifier(getType(), coordinates);
  }

  private static void putIfPresent(final Map<String, String> coordinates, final String key, final String value) {
    if (value != null) {
      coordinates.put(key, value);
    }
  }

  /**
   * The identifier, once it holds every coordinate its format needs; throws
   * InvalidPackageURLException otherwise.
   */
  public ComponentIdentifier ensureCompleteIdentifier() {
    ComponentIdentifier componentIdentifier = toComponentIdentifier();
    try {
      componentIdentifier.validate();
      componentIdentifier.ensureComplete();
    }
    catch (InvalidComponentIdentifierException e) {
      throw new InvalidPackageURLException(e.getMessage(), e);
    }
    return componentIdentifier;
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof PackageUrlIdentifier && toString().equals(obj.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return packageUrl.canonicalize();
  }
}
