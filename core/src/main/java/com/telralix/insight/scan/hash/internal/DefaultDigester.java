/*
 * Splits the requested hash types into the content hash, which this class computes itself, and the
 * rest, which go to the Java digester only for names ending in .class. Other names, a null name,
 * or a request for CONTENT alone take the streaming path and get at most the content hash.
 */
package com.telralix.insight.scan.hash.internal;

import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.hash.Hash;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.hash.IMatchable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;

/**
 * Hashes the content of every stream and hands class files to the Java digester for the Java hash
 * types. A class the Java digester cannot read (e.g. one newer than it supports) keeps its content
 * hash.
 */
public class DefaultDigester
    implements Digester
{
  private static final int BUFFER_SIZE = 64 * 1024;

  private final Digester javaDigester;

  private final Logger log;

  public DefaultDigester(final Digester javaDigester, final Logger log) {
    this.javaDigester = javaDigester;
    this.log = log;
  }

  @Override
  public Map<HashType, IMatchable> digest(final InputStream is, final String name, final Set<HashType> hashTypes)
      throws IOException
  {
    final Map<HashType, IMatchable> result = new EnumMap<>(HashType.class);
    final Set<HashType> javaTypes = EnumSet.noneOf(HashType.class);
    // Works on a copy, so removing CONTENT does not change the caller's set.
    javaTypes.addAll(hashTypes);
    javaTypes.remove(HashType.CONTENT);

    if (javaTypes.isEmpty() || name == null || !name.endsWith(".class")) {
      if (hashTypes.contains(HashType.CONTENT)) {
        result.put(HashType.CONTENT, new Hash(sha1(is)));
      }
      return result;
    }

    // The class is read into memory once, because its bytes feed both the content hash and the
    // Java digester.
    final byte[] bytes = is.readAllBytes();
    if (hashTypes.contains(HashType.CONTENT)) {
      result.put(HashType.CONTENT, new Hash(DigestUtils.sha1(bytes)));
    }
    try {
      result.putAll(javaDigester.digest(new ByteArrayInputStream(bytes), name, javaTypes));
    }
    catch (RuntimeException | IOException e) {
      // On failure the Java hashes are left out, and the content hash, if it was requested, is
      // still returned.
      log.debug("Could not compute the Java hashes of {}: {}", name, e.getMessage());
    }
    return result;
  }

  private static byte[] sha1(final InputStream is) throws IOException {
    final MessageDigest digest = DigestUtils.getSha1Digest();
    final byte[] buffer = new byte[BUFFER_SIZE];
    // Reads in 64 KiB chunks so a large file is not held in memory; the loop ends when read
    // returns -1.
    for (int n = is.read(buffer); n >= 0; n = is.read(buffer)) {
      digest.update(buffer, 0, n);
    }
    return digest.digest();
  }
}
