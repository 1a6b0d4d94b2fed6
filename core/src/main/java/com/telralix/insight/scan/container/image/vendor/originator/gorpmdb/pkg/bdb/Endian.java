/*
 * Maps the metadata's swapped flag to a byte order: swapped means big-endian.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.bdb;

import java.nio.ByteOrder;

public class Endian {
  public static ByteOrder byteOrder(boolean swapped) {
    return swapped ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
  }
}
