package com.telralix.insight.scan.hash;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

/**
 * Computes the requested hashes of a stream; the name (a file or entry name) tells the kind of
 * content. Hash types that do not apply to the content are left out of the result.
 */
public interface Digester
{
  Map<HashType, IMatchable> digest(InputStream is, String name, Set<HashType> hashTypes) throws IOException;
}
