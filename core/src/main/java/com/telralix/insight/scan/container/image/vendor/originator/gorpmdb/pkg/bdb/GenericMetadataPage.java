/*
 * Decodes the fixed 72-byte header common to Berkeley DB metadata pages into public fields, in the
 * byte order the caller chooses. parse only checks the length. validate is a separate step that
 * rejects a page whose encryption algorithm is not Constants.noEncryptionAlgorithm.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.bdb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The generic part of a Berkeley DB metadata page (page 0): the first 72 bytes, common to every
 * access method.
 */
public class GenericMetadataPage {
  public long lsn;
  public int pageNo;
  public int magic;
  public int version;
  public int pageSize;
  public byte encryptionAlg;
  public byte pageType;
  public byte metaFlags;
  public byte unused1;
  public int free;
  public int lastPageNo;
  public int nParts;
  public int keyCount;
  public int recordCount;
  public int flags;
  public byte[] uniqueFileID = new byte[20];

  public static GenericMetadataPage parse(byte[] data, ByteOrder order) throws Exception {
    // The fields take 8 + 4*4 + 4*1 + 6*4 + 20 = 72 bytes, so a shorter array would underflow the
    // buffer. Longer arrays are accepted, and bytes past 72 are ignored.
    if (data.length < 72) {
      throw new Exception("metadata page too short: " + data.length);
    }
    ByteBuffer buf = ByteBuffer.wrap(data).order(order);
    GenericMetadataPage page = new GenericMetadataPage();
    page.lsn = buf.getLong();
    page.pageNo = buf.getInt();
    page.magic = buf.getInt();
    page.version = buf.getInt();
    page.pageSize = buf.getInt();
    page.encryptionAlg = buf.get();
    page.pageType = buf.get();
    page.metaFlags = buf.get();
    page.unused1 = buf.get();
    page.free = buf.getInt();
    page.lastPageNo = buf.getInt();
    page.nParts = buf.getInt();
    page.keyCount = buf.getInt();
    page.recordCount = buf.getInt();
    page.flags = buf.getInt();
    // Fills the 20-byte array from position 52 onward, ending exactly at byte 72.
    buf.get(page.uniqueFileID);
    return page;
  }

  public void validate() throws Exception {
    // Encrypted databases cannot be read.
    if (encryptionAlg != Constants.noEncryptionAlgorithm) {
      throw new Exception("unexpected encryption algorithm: " + encryptionAlg);
    }
  }
}
