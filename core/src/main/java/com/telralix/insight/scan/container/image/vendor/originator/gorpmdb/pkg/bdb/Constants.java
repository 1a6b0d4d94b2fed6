/*
 * Layout sizes and page-type codes for the hash database format, compared against unsigned
 * page-type bytes.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.bdb;

public class Constants {
  public static final int noEncryptionAlgorithm = 0;
  public static final int hashMagicNumber = 0x00061561;
  /**
   * The magic number with its bytes reversed, as read from a file in the other byte order.
   */
  public static final int hashMagicNumberBE = 0x61150600;
  public static final int hashIndexEntrySize = Short.BYTES;
  public static final int pageHeaderSize = 26;

  public static final byte overflowPageType = 7;
  public static final byte hashUnsortedPageType = 2;
  public static final byte hashMetadataPageType = 8;
  public static final byte hashPageType = 13;
  public static final byte hashOffIndexPageType = 3;
  public static final int hashOffPageSize = 12;
}
