package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.bdb;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 26-byte header of a Berkeley DB page, and the reading of hash page entries. A hash page
 * holds key/value pairs: its index lists the offsets of key, value, key, value, ...
 */
public class HashPage {
  public long lsn;
  public int pageNo;
  public int previousPageNo;
  public int nextPageNo;
  public int numEntries;
  public int freeAreaOffset;
  public byte treeLevel;
  public byte pageType;

  public static HashPage parse(byte[] data, boolean swapped) throws Exception {
    if (data.length < Constants.pageHeaderSize) {
      throw new Exception("page too short: " + data.length);
    }
    ByteBuffer buf = ByteBuffer.wrap(data).order(Endian.byteOrder(swapped));
    HashPage page = new HashPage();
    page.lsn = buf.getLong();
    page.pageNo = buf.getInt();
    page.previousPageNo = buf.getInt();
    page.nextPageNo = buf.getInt();
    page.numEntries = buf.getShort() & 0xFFFF;
    page.freeAreaOffset = buf.getShort() & 0xFFFF;
    page.treeLevel = buf.get();
    page.pageType = buf.get();
    return page;
  }

  /**
   * Offsets within the page of the value items (every second index entry).
   */
  public static List<Integer> valueIndexes(byte[] data, int entries, boolean swapped) throws Exception {
    if (entries % 2 != 0) {
      throw new Exception("odd number of hash page entries: " + entries);
    }
    int end = Constants.pageHeaderSize + entries * Constants.hashIndexEntrySize;
    if (end > data.length) {
      throw new Exception("hash page index past the page end: " + entries + " entries");
    }
    ByteBuffer buf = ByteBuffer.wrap(data).order(Endian.byteOrder(swapped));
    List<Integer> indexes = new ArrayList<>(entries / 2);
    for (int i = 1; i < entries; i += 2) {
      int offset = buf.getShort(Constants.pageHeaderSize + i * Constants.hashIndexEntrySize) & 0xFFFF;
      if (offset >= data.length) {
        throw new Exception("hash page entry offset past the page end: " + offset);
      }
      indexes.add(offset);
    }
    return indexes;
  }

  /**
   * Reads an off-page value: the entry at hashPageIndex names the first overflow page and the
   * total length, and the value continues over the chain of overflow pages.
   */
  public static byte[] valueContent(RandomAccessFile file, byte[] pageData, int hashPageIndex, int pageSize,
                                    boolean swapped) throws Exception {
    if (hashPageIndex + Constants.hashOffPageSize > pageData.length) {
      throw new Exception("off-page entry past the page end");
    }
    HashOffPageEntry entry = HashOffPageEntry.parse(
        Arrays.copyOfRange(pageData, hashPageIndex, hashPageIndex + Constants.hashOffPageSize), swapped);
    if (entry.length < 0) {
      throw new Exception("invalid off-page value length: " + entry.length);
    }
    long lastPageNo = file.length() / pageSize - 1;
    ByteArrayOutputStream value = new ByteArrayOutputStream(entry.length);
    int pageNo = entry.pageNo;
    int pagesRead = 0;
    while (pageNo != 0) {
      // A chain can visit each page at most once, so a longer one loops.
      if (pageNo < 0 || pageNo > lastPageNo || pagesRead++ > lastPageNo) {
        throw new Exception("invalid overflow page number: " + pageNo);
      }
      file.seek((long) pageNo * pageSize);
      byte[] page = BdbUtils.slice(file, pageSize);
      HashPage header = parse(page, swapped);
      if ((header.pageType & 0xFF) != Constants.overflowPageType) {
        throw new Exception("unexpected overflow page type: " + (header.pageType & 0xFF));
      }
      // On an overflow page the free-area offset field holds the number of bytes in use.
      int used = header.freeAreaOffset;
      if (Constants.pageHeaderSize + used > pageSize) {
        throw new Exception("overflow page length past the page end: " + used);
      }
      value.write(page, Constants.pageHeaderSize, used);
      pageNo = header.nextPageNo;
    }
    if (value.size() != entry.length) {
      throw new Exception("off-page value length " + value.size() + " != " + entry.length);
    }
    return value.toByteArray();
  }
}
