/*
 * Packs ten digest bytes, big-endian, into w1 (bytes 0 to 3), w2 (bytes 4 to 7) and w3 (bytes 8
 * and 9), and unpacks them again for byte and hex output. Equality, ordering and hashing all work
 * on these three fields.
 */
package com.telralix.insight.scan.hash;

import java.io.Serializable;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * A truncated SHA-1: the first 80 bits (two ints and a short, 20 hex characters) of a digest, the
 * same part of the hash that a ScanItem keeps.
 */
public abstract class AbstractSHA1
    implements Serializable
{
  private static final long serialVersionUID = 2304871235089317743L;

  /** The number of digest bytes kept. */
  public static final int LENGTH = 10;

  private final int w1;

  private final int w2;

  private final short w3;

  protected AbstractSHA1(final byte[] bytes) {
    this(bytes, 0);
  }

  protected AbstractSHA1(final byte[] bytes, final int offset) {
    // Bytes offset through offset+9 must exist, or an ArrayIndexOutOfBoundsException is thrown.
    // Bytes past them are ignored, so a full 20-byte SHA-1 keeps only its first half.
    this(readInt(bytes, offset), readInt(bytes, offset + 4),
        (short) (((bytes[offset + 8] & 0xFF) << 8) | (bytes[offset + 9] & 0xFF)));
  }

  protected AbstractSHA1(final int w1, final int w2, final short w3) {
    this.w1 = w1;
    this.w2 = w2;
    this.w3 = w3;
  }

  protected AbstractSHA1(final AbstractSHA1 sha1) {
    this(sha1.w1, sha1.w2, sha1.w3);
  }

  private static int readInt(final byte[] bytes, final int offset) {
    // Masking with 0xFF stops sign extension: without it the byte 0x80 would become 0xFFFFFF80 and
    // overwrite the higher bytes.
    return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8)
        | (bytes[offset + 3] & 0xFF);
  }

  /**
   * Decodes hex text, e.g. a full 40-character digest or its 20-character prefix.
   */
  protected static byte[] toByteArray(final String base16Encoded) {
    try {
      return Hex.decodeHex(base16Encoded);
    }
    catch (DecoderException e) {
      throw new IllegalArgumentException("Not a hex encoded SHA1: " + base16Encoded, e);
    }
  }

  protected static boolean equalsSHA1(final AbstractSHA1 a, final AbstractSHA1 b) {
    return a.w1 == b.w1 && a.w2 == b.w2 && a.w3 == b.w3;
  }

  /**
   * Unsigned, byte-wise order.
   */
  protected int compareTo(final AbstractSHA1 other) {
    // Unsigned comparison keeps byte order, so a w1 of 0x80000000 (first byte 0x80) sorts after
    // 0x7FFFFFFF.
    int result = Integer.compareUnsigned(w1, other.w1);
    if (result == 0) {
      result = Integer.compareUnsigned(w2, other.w2);
    }
    if (result == 0) {
      result = Integer.compare(w3 & 0xFFFF, other.w3 & 0xFFFF);
    }
    return result;
  }

  public byte[] toByteArray() {
    return new byte[] {
        (byte) (w1 >>> 24), (byte) (w1 >>> 16), (byte) (w1 >>> 8), (byte) w1,
        (byte) (w2 >>> 24), (byte) (w2 >>> 16), (byte) (w2 >>> 8), (byte) w2,
        (byte) (w3 >>> 8), (byte) w3 };
  }

  public String toHexString() {
    return Hex.encodeHexString(toByteArray());
  }

  @Override
  public int hashCode() {
    // Uses the first four bytes. Equal values share w1, so this agrees with equalsSHA1.
    return w1;
  }

  @Override
  public String toString() {
    return toHexString();
  }
}
