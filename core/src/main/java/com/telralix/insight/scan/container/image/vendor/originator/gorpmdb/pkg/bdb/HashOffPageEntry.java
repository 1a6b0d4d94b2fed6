/*
 * Decodes a 12-byte off-page reference: a type byte, three unused bytes, then the page number and
 * length in the file's byte order.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.bdb;

import java.nio.ByteBuffer;

public class HashOffPageEntry {
  public byte pageType;
  public byte[] unused = new byte[3];
  public int pageNo;
  public int length;

  public static HashOffPageEntry parse(byte[] data, boolean swapped) throws Exception {
    // Reads from offset 0, so data must start at the entry.
    ByteBuffer buf = ByteBuffer.wrap(data).order(Endian.byteOrder(swapped));
    HashOffPageEntry entry = new HashOffPageEntry();
    entry.pageType = buf.get();
    buf.get(entry.unused);
    entry.pageNo = buf.getInt();
    entry.length = buf.getInt();
    return entry;
  }
}
