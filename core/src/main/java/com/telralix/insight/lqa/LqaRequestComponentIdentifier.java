/*
 * Builds and validates identifiers for LQA requests, and supports only the Debian "deb" format.
 * fromComponentIdentifier requires only a non-blank name and then copies namespace, name and
 * version from a component identifier. ensureComponentCoordinatesComplete applies the stricter
 * component rule, which needs both name and version. Every write of the version goes through
 * setVersion, which normalizes it, and the version joins equality and hashing on top of the
 * superclass fields.
 */
package com.telralix.insight.lqa;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.ImmutableMap;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.InvalidComponentIdentifierException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class LqaRequestComponentIdentifier extends LqaComponentIdentifier {

  private static final String COORDINATE_VERSION = "version";

  public static final String COORDINATE_NAME = "name";

  public static final String COORDINATE_NAMESPACE = "namespace";

  /**
   * LQA mandatory coordinates per format
   */
  private static final Map<String, LinkedHashSet<String>> FORMAT_MANDATORY_COORDINATE_NAMES_LQA = new ImmutableMap.Builder<String, LinkedHashSet<String>>()
      .put(LqaFormat.DEBIAN.format, new LinkedHashSet<>(Collections.singletonList(COORDINATE_NAME)))
      .build();

  /**
   * Component mandatory coordinates per format
   */
  private static final Map<String, LinkedHashSet<String>> FORMAT_MANDATORY_COORDINATE_NAMES_COMPONENT = new ImmutableMap.Builder<String, LinkedHashSet<String>>()
          .put(LqaFormat.DEBIAN.format, new LinkedHashSet<>(Arrays.asList(COORDINATE_NAME, COORDINATE_VERSION)))
          .build();

  /**
   * Component version
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String version;

  public LqaRequestComponentIdentifier() {
  }

  /**
   * Only "deb" is accepted, and any other format, including null, throws IllegalArgumentException
   * before any coordinate is checked.
   */
  public static LqaRequestComponentIdentifier fromComponentIdentifier(final ComponentIdentifier componentIdentifier) {
    if (LqaFormat.DEBIAN.format.equals(componentIdentifier.getFormat())) {
      return createDebianLqaIdentifier(componentIdentifier);
    } else {
      throw new IllegalArgumentException("Unsupported lqa format: " + componentIdentifier.getFormat());
    }
  }

  /**
   * A Debian component needs both name and version. For example, name "curl" with a blank version
   * throws InvalidComponentIdentifierException listing "version". A format with no table entry
   * throws IllegalArgumentException instead.
   */
  public static void ensureComponentCoordinatesComplete(final ComponentIdentifier componentIdentifier) {
    final Set<String> coords = FORMAT_MANDATORY_COORDINATE_NAMES_COMPONENT.get(componentIdentifier.getFormat());

    if (coords != null) {
      validateRequiredCoords(componentIdentifier, coords);
    } else {
      throw new IllegalArgumentException("Unsupported lqa format: " + componentIdentifier.getFormat());
    }
  }

  /**
   * Only name is mandatory here, so namespace and version may pass through as null.
   */
  private static LqaRequestComponentIdentifier createDebianLqaIdentifier(final ComponentIdentifier componentIdentifier) {
    validateRequiredCoords(componentIdentifier, FORMAT_MANDATORY_COORDINATE_NAMES_LQA.get(LqaFormat.DEBIAN.format));

    return new LqaRequestComponentIdentifier(LqaFormat.DEBIAN.format,
        componentIdentifier.get(COORDINATE_NAMESPACE),
        componentIdentifier.get(COORDINATE_NAME),
        componentIdentifier.get(COORDINATE_VERSION));
  }

  /**
   * Walks the required names in insertion order and reports every blank one together,
   * comma-joined, instead of stopping at the first. Whitespace-only values count as missing.
   */
  private static void validateRequiredCoords(final ComponentIdentifier componentIdentifier, final Set<String> coords) {
    final List<String> missingCoords = new ArrayList<>();

    for (String coord : coords) {
      final String coordValue = componentIdentifier.get(coord);

      if (StringUtils.isBlank(coordValue)) {
        missingCoords.add(coord);
      }
    }

    if (!missingCoords.isEmpty()) {
      throw new InvalidComponentIdentifierException(
          "The following coordinates are missing for given format: " + StringUtils.join(missingCoords, ","));
    }
  }

  public LqaRequestComponentIdentifier(final String format, final String namespace, final String name) {
    this(format, namespace, name, null);
  }

  /**
   * setVersion reads the inherited format, so it must run after the super call. For example,
   * format "deb" with version "v1.8.0" becomes "1.8.0": the v before a digit is dropped, and "deb"
   * takes the normalizer's default branch.
   */
  public LqaRequestComponentIdentifier(final String format, final String namespace, final String name, final String version) {
    super(format, namespace, name);
    setVersion(version);
  }

  public String getVersion() {
    return version;
  }

  /**
   * A null or blank version is stored unchanged, and any other value is normalized.
   */
  public void setVersion(final String version) {
    this.version = LqaVersionNormalizer.normalize(version, format);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!super.equals(obj)) {
      return false;
    }

    if (!(obj instanceof LqaRequestComponentIdentifier)) {
      return false;
    }

    final LqaRequestComponentIdentifier other = (LqaRequestComponentIdentifier) obj;
    return Objects.equals(this.version, other.version);
  }

  /**
   * Folds the version into the superclass hash so that objects that are equal hash alike.
   * Objects.hash of the single version gives 31 plus its hash code, or 31 when it is null.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + Objects.hash(version);

    return result;
  }

  @Override
  public String toString() {
    return new StringBuilder()
        .append("LqaComponentIdentifierRequest{")
        .append("format='").append(super.getFormat()).append('\'')
        .append(", namespace='").append(super.getNamespace()).append('\'')
        .append(", name='").append(super.getName()).append('\'')
        .append(", version='").append(version).append('\'')
        .append('}')
        .toString();
  }
}
