package com.telralix.insight.scan.hash;

import java.util.List;

/**
 * A digest result that is matched by its hashes: one for a {@link Hash}, one for each member for the
 * member-level hash types.
 */
public interface IMatchable
{
  List<Hash> getHashes();
}
