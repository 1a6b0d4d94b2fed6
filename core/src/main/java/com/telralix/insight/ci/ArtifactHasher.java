/*
 * Hashes each part that ArtifactId.split yields with SHA-1 and rejoins the results with ':'. A
 * null id comes back as null, and empty parts stay empty.
 */
package com.telralix.insight.ci;

import com.telralix.insight.scan.model.ArtifactId;

import javax.inject.Named;

@Named
public class ArtifactHasher
{
  private static final String algorithm = "SHA-1";

  public String hashPart(final String in) {
    return (in == null || in.isEmpty()) ? in : Hashes.hash(in, algorithm);
  }

  public String hashArtifactId(final String artifact) {
    if (artifact == null) {
      return artifact;
    }
    final StringBuilder bldr = new StringBuilder(256);
    String[] parts = ArtifactId.split(artifact);
    for (int i = 0; i < parts.length; ++i) {
      if (i > 0) {
        bldr.append(':');
      }
      bldr.append(hashPart(parts[i]));
    }
    return bldr.toString();
  }
}
