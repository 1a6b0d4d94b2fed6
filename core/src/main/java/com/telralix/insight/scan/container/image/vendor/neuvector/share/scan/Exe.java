/*
 * Supplies an executable's bytes by virtual address, plus its data-region start address.
 */
package com.telralix.insight.scan.container.image.vendor.neuvector.share.scan;

import java.io.IOException;

public interface Exe extends AutoCloseable {
  byte[] readData(long addr, long size) throws IOException;

  long dataStart() throws IOException;
}
