/*
 * Wraps the first ten bytes of a digest as a matchable value. Equality needs another Hash with the
 * same bytes, and the hash code stays the inherited w1.
 */
package com.telralix.insight.scan.hash;

import java.util.Collections;
import java.util.List;

/**
 * One truncated SHA-1 digest; as an {@link IMatchable} it holds only itself.
 */
public class Hash
    extends AbstractSHA1
    implements IMatchable
{
  private static final long serialVersionUID = -5570914815906453436L;

  public Hash(final byte[] digest) {
    super(digest);
  }

  @Override
  public List<Hash> getHashes() {
    return Collections.singletonList(this);
  }

  @Override
  public boolean equals(final Object o) {
    return this == o || (o instanceof Hash && equalsSHA1(this, (Hash) o));
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
