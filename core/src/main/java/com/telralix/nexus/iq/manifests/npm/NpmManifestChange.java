/*
 * Records one npm change target: the package id and version, held as an immutable property map,
 * plus the Jackson JsonLocation where the value sits. Equality compares the properties first, then
 * the two locations through jsonLocationEquals. That method compares the locations field by field
 * instead of calling JsonLocation's own equals.
 */
package com.telralix.nexus.iq.manifests.npm;

import com.fasterxml.jackson.core.JsonLocation;
import com.google.common.collect.ImmutableMap;
import com.telralix.nexus.iq.manifests.ManifestChange;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Npm-specific implementation of a record for performing a change on a target manifest.
 */
@ParametersAreNonnullByDefault
public class NpmManifestChange
    implements ManifestChange
{

  private final ImmutableMap<String, String> properties;

  private final JsonLocation jsonLocation;

  public NpmManifestChange(final String packageId, final String version, final JsonLocation location) {
    // ImmutableMap.of rejects null keys and values, so a null packageId or version throws
    // NullPointerException. The location is stored without a check.
    this.properties = ImmutableMap.of("packageId", packageId, "version", version);
    this.jsonLocation = location;
  }

  @Override
  @Nonnull
  public Map<String, String> getComponentProperties() {
    return properties;
  }

  @Nonnull
  public JsonLocation getJsonLocation() {
    return jsonLocation;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NpmManifestChange that = (NpmManifestChange) o;
    return properties.equals(that.properties) &&
        jsonLocationEquals(jsonLocation, that.jsonLocation);
  }

  static boolean jsonLocationEquals(final JsonLocation jsonLocation1,
                                    final JsonLocation jsonLocation2)
  {
    if (jsonLocation1 == jsonLocation2) {
      return true;
    }
    if (jsonLocation1 == null || jsonLocation2 == null) {
      return false;
    }
    // Null raw content matches only null raw content; non-null content is compared with equals.
    if (jsonLocation1.contentReference().getRawContent() == null) {
      if (jsonLocation2.contentReference().getRawContent() != null) {
        return false;
      }
    }
    else {
      if (jsonLocation2.contentReference().getRawContent() == null) {
        return false;
      }
      if (!jsonLocation1.contentReference().getRawContent()
          .equals(jsonLocation2.contentReference().getRawContent())) {
        return false;
      }
    }
    return jsonLocation1.getLineNr() == jsonLocation2.getLineNr() &&
        jsonLocation1.getColumnNr() == jsonLocation2.getColumnNr() &&
        jsonLocation1.getCharOffset() == jsonLocation2.getCharOffset() &&
        jsonLocation1.getByteOffset() == jsonLocation2.getByteOffset();
  }

  @Override
  public int hashCode() {
    return Objects.hash(properties, jsonLocation);
  }

  @Override
  public String toString() {
    return "NpmManifestChange{" +
        "properties=" + properties +
        ", jsonLocation=" + jsonLocation +
        '}';
  }
}
