/*
 * Reads a fixed-size block from the file's current position, rejecting any partial read.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.bdb;

import java.io.IOException;
import java.io.RandomAccessFile;

public class BdbUtils {

  public static byte[] slice(RandomAccessFile reader, int size) throws IOException {
    byte[] buf = new byte[size];
    int numRead = reader.read(buf);
    // Covers both end of file (-1) and a short read.
    if (numRead != size) {
      throw new IOException("short page size: " + size + "!=" + numRead);
    }
    return buf;
  }
}
