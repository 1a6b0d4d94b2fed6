/*
 * Decodes the first page of a hash database into its generic header plus six hash fields,
 * detecting byte order from the magic number and rejecting non-hash metadata.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.bdb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HashMetadataPage {
  public GenericMetadataPage generic;

  public int maxBucket;
  public int highMask;
  public int lowMask;
  public int fillFactor;
  public int numKeys;
  public int charKeyHash;

  public boolean swapped;

  public static HashMetadataPage parse(byte[] data) throws Exception {
    HashMetadataPage page = new HashMetadataPage();

    ByteOrder order = ByteOrder.LITTLE_ENDIAN;
    GenericMetadataPage generic = GenericMetadataPage.parse(data, order);
    // A big-endian file storing 00 06 15 61 reads little-endian as 0x61150600, so it is re-parsed
    // big-endian and flagged swapped.
    if(generic.magic == Constants.hashMagicNumberBE) {
      order = ByteOrder.BIG_ENDIAN;
      generic = GenericMetadataPage.parse(data, order);
      page.swapped = true;
    }

    ByteBuffer buf = ByteBuffer.wrap(data).order(order);
    // Six ints at offsets 72 to 95, so data needs at least 96 bytes.
    buf.position(72); // skip generic metadata page header
    page.maxBucket = buf.getInt();
    page.highMask = buf.getInt();
    page.lowMask = buf.getInt();
    page.fillFactor = buf.getInt();
    page.numKeys = buf.getInt();
    page.charKeyHash = buf.getInt();

    page.generic = generic;
    page.validate();

    return page;
  }

  public void validate() throws Exception {
    generic.validate();

    // A magic matching neither byte order fails here, since the swap above only applies to the
    // reversed value.
    if(generic.magic != Constants.hashMagicNumber) {
      throw new Exception("unexpected DB magic number: " + generic.magic);
    }

    if((generic.pageType & 0xFF) != Constants.hashMetadataPageType) {
      throw new Exception("unexpected page type: " + (generic.pageType&0xFF));
    }
  }

  public int getPageSize() {
    return this.generic.pageSize;
  }

  public int getLastPageNo() {
    return this.generic.lastPageNo;
  }
}
