/*
 * Reads identifying data from CycloneDX components: hash values by algorithm and property values
 * by name. SHA-1 lookup prefers the component's hash list and falls back to the truncated-SHA1
 * property. Property lookup tries the exact CycloneDX name first and then a legacy display name
 * from a static mapping.
 */
package com.telralix.insight.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyclonedx.model.Component;
import org.cyclonedx.model.Hash;
import org.cyclonedx.model.Property;

/**
 * Utilities for dealing with CycloneDX SBOM components
 */
public class SbomUtils
{
  /**
   * Filled once in the static block and only read afterwards; keys are CycloneDX property names
   * and values are their legacy names.
   */
  private static final Map<String, String> CDX_LEGACY_PROPERTY_MAPPING = new HashMap<>();

  /**
   * Example: a 40-character SHA-1 is cut to its first 20 characters by getTruncatedSha1.
   */
  public static final int TRUNCATED_SHA1_LENGTH = 20;

  /**
   * Maps CycloneDX property names to the legacy property names used as a fallback when reading properties.
   */
  static {
    CDX_LEGACY_PROPERTY_MAPPING.put("sonatype:truncated_sha1", "Sonatype truncated SHA1");
    CDX_LEGACY_PROPERTY_MAPPING.put("sonatype:identification_sources", "Identification Source");
    CDX_LEGACY_PROPERTY_MAPPING.put("sonatype:match_state",  "Match State");
  }

  private SbomUtils() {
    // empty
  }

  /**
   * A hash entry with a blank value counts as missing, so the property fallback is used instead.
   */
  public static String getSha1(Component component) {
    String sha1 = getSha1FromHashes(component);
    if (StringUtils.isNotBlank(sha1)) {
      return sha1;
    }
    return getSonatypeSha1FromProperties(component);
  }

  public static String getTruncatedSha1(Component component) {
    String sha1 = getSha1(component);
    // Values of 20 characters or fewer, and blank or null values, are returned as they are.
    if (StringUtils.isNotBlank(sha1) && sha1.length() > TRUNCATED_SHA1_LENGTH) {
      return sha1.substring(0, TRUNCATED_SHA1_LENGTH);
    }
    return sha1;
  }

  public static Hash getSha256(Component component) {
    return getHash(component, Hash.Algorithm.SHA_256);
  }

  public static String getSha1FromHashes(Component component) {
    return getHashString(component, Hash.Algorithm.SHA1);
  }

  public static String getHashString(Component component, Hash.Algorithm algorithm) {
    Hash hash = getHash(component, algorithm);
    return (hash != null) ? hash.getValue() : null;
  }

  /**
   * The enum's spec string is compared with each hash's algorithm name; the first match wins, and
   * a null hash list or no match yields null.
   */
  public static Hash getHash(Component component, Hash.Algorithm algorithm) {
    List<Hash> hashes = component.getHashes();
    if (hashes != null) {
      return hashes.stream()
          .filter(Objects::nonNull)
          .filter(h-> algorithm.getSpec().equals(h.getAlgorithm()))
          .findFirst().orElse(null);
    }
    return null;
  }

  public static String getSonatypeSha1FromProperties(Component component) {
    return getPropertyForPropertyName(component, "sonatype:truncated_sha1");
  }

  public static String getIdentificationSourceFromProperties(Component component) {
    return getPropertyForPropertyName(component, "sonatype:identification_sources");
  }

  /**
   * Returns null for any name without a legacy mapping.
   */
  public static String getLegacyPropertyForCdxProperty(final String propName) {
    return CDX_LEGACY_PROPERTY_MAPPING.get(propName);
  }

  public static String getPropertyForPropertyName(Component component, String propName) {
    List<Property> properties = component.getProperties();
    // A null or empty property list returns null before any name matching.
    if (CollectionUtils.isEmpty(properties)) {
      return null;
    }
    Optional<Property> prop = properties.stream()
        .filter(Objects::nonNull)
        .filter(p-> propName.equals(p.getName()))
        .findFirst();
    // An exact-name property takes precedence even when a legacy-named one appears earlier in the
    // list.
    if (prop.isPresent()) {
      return prop.get().getValue();
    }
    String legacyPropName = CDX_LEGACY_PROPERTY_MAPPING.get(propName);
    // Names not in the mapping get no fallback and return null.
    if (legacyPropName != null) {
      return  properties.stream()
          .filter(Objects::nonNull)
          .filter(p-> legacyPropName.equals(p.getName()))
          .findFirst().map(Property::getValue)
          .orElse(null);
    }
    return null;
  }
}
