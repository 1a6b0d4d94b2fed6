/*
 * Wraps a SHA-1 digest stored by AbstractSHA1, adding construction from hex text, Java
 * serialization and ordering. Equality and comparison are delegated to helpers in the parent
 * class.
 */
package com.telralix.insight.scan.hash;

import java.io.Serializable;

public class SHA1 extends AbstractSHA1 implements Serializable, Comparable<SHA1> {

    private static final long serialVersionUID = -1078726529010882761L;

    public SHA1(final byte[] bytes) {
        super(bytes);
    }

    public SHA1(final byte[] bytes, final int offset) {
        super(bytes, offset);
    }

    public SHA1(final int w1, final int w2, final short w3) {
        super(w1, w2, w3);
    }

    public SHA1(final AbstractSHA1 sha1) {
        super(sha1);
    }

    /**
     * Both this constructor and fromHexString turn hex text into bytes with toByteArray; this one
     * then calls the single-array constructor, while fromHexString uses the offset constructor
     * with offset 0.
     */
    public SHA1(final String base16Encoded) {
        this(toByteArray(base16Encoded));
    }

    @Override
    public boolean equals(final Object o) {
        // Only another SHA1 can be equal; a plain AbstractSHA1 holding the same bytes is not.
        return this == o ? true : o instanceof SHA1 ? equalsSHA1(this, (AbstractSHA1) o) : false;
    }

    public static SHA1 fromHexString(final String sha1Hex) {
        return new SHA1(toByteArray(sha1Hex), 0);
    }

    @Override
    public int compareTo(final SHA1 other) {
        return super.compareTo(other);
    }
}
