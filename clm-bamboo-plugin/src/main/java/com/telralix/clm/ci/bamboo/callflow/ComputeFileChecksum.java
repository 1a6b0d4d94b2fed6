/*
 * Computes SHA-256 checksums as lowercase hex strings, either of a file on disk or of everything a
 * URL yields. Because both come out in the same form, a cached file and its bundled source can be
 * compared by string equality.
 */
package com.telralix.clm.ci.bamboo.callflow;

import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.annotation.Nullable;

public class ComputeFileChecksum {
  private static final long serialVersionUID = 1L;
  public static final HashFunction HASH_FUNCTION = Hashing.sha256();
  private final File file;

  public ComputeFileChecksum(File file) {
    this.file = Preconditions.checkNotNull(file);
  }

  /**
   * Returns null rather than failing when the file does not exist.
   */
  @Nullable
  public String run() throws IOException {
    return this.file.exists() ? Files.asByteSource(this.file).hash(HASH_FUNCTION).toString() : null;
  }

  /**
   * Reads the whole stream into memory before hashing it, and closes the stream afterwards.
   */
  public static String hashUrl(URL url) throws IOException {
    try (InputStream stream = url.openStream()) {
      return HASH_FUNCTION.hashBytes(ByteStreams.toByteArray(stream)).toString();
    }
  }

}
