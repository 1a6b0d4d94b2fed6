/*
 * Opens a hash-format Berkeley DB file read-only and streams its stored values to a queue from a
 * background thread. open() parses and checks the metadata page first. read() then walks pages 0
 * to the last page number, using the metadata's page size and byte order, and decodes the off-page
 * index entries of each hash page. Failures arrive as error entries. The reader thread and close()
 * share one RandomAccessFile.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.bdb;

import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.DBEntry;
import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.db.RpmDBInterface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BerkeleyDB implements RpmDBInterface {

  /**
   * Powers of two from 512 to 65536; open rejects any other page size.
   */
  private static final Set<Integer> validPageSizes;

  private final RandomAccessFile file;
  private final HashMetadataPage hashMetadata;

  static {
    validPageSizes = new HashSet<>();
    validPageSizes.add(512);
    validPageSizes.add(1024);
    validPageSizes.add(2048);
    validPageSizes.add(4096);
    validPageSizes.add(8192);
    validPageSizes.add(16384);
    validPageSizes.add(32768);
    validPageSizes.add(65536);
  }

  public BerkeleyDB(RandomAccessFile file, HashMetadataPage hashMetadata) {
    this.file = file;
    this.hashMetadata = hashMetadata;
  }

  public static BerkeleyDB open(String path) throws Exception {
    RandomAccessFile file = new RandomAccessFile(new File(path), "r");
    try {
      // 512 bytes is the smallest accepted page size, so the metadata fits in this buffer whatever
      // the real page size is.
      byte[] metadataBuff = new byte[512];
      int read = file.read(metadataBuff);
      if (read != 512) {
        throw new IOException("failed to read metadata: short read");
      }
      file.seek(0);
      HashMetadataPage hashMetadata = HashMetadataPage.parse(metadataBuff);
      if (!validPageSizes.contains(hashMetadata.getPageSize())) {
        throw new Exception("unexpected page size: " + hashMetadata.getPageSize());
      }

      return new BerkeleyDB(file, hashMetadata);
    } catch (Exception e) {
      file.close();
      throw e;
    }
  }

  @Override
  public void close() throws IOException {
    file.close();
  }

  @Override
  public BlockingQueue<DBEntry> read() {
    BlockingQueue<DBEntry> entries = new LinkedBlockingQueue<>();

  // Pages are read on a background thread; the queue always ends with DBEntry.END.
  new Thread(() -> {
    try {
      int pageSize = hashMetadata.getPageSize();
      int lastPageNo = hashMetadata.getLastPageNo();

      for(int pageNum = 0; pageNum <= lastPageNo; pageNum++) {
        // Computed in long: page 40000 at 65536 bytes is 2,621,440,000, which is past int's
        // maximum.
        long expectedOffset = (long)pageNum * (long)pageSize;

        // Don't read past EOF.
        if(expectedOffset + (long)pageSize > file.length()) {
          break;
        }

        file.seek(expectedOffset);
        byte[] pageData = BdbUtils.slice(file, pageSize);
        long endOfPageOffset = file.getFilePointer();
        HashPage hashPageHeader = HashPage.parse(pageData, hashMetadata.swapped);

        // Page 0 is the metadata page (type 8), so it is skipped here; masking with 0xFF compares
        // types as unsigned values.
        boolean skipPage = (hashPageHeader.pageType & 0xFF) != Constants.hashUnsortedPageType
            && (hashPageHeader.pageType & 0xFF) != Constants.hashPageType;

        if(skipPage) {
          file.seek(endOfPageOffset);
          continue;
        }

        List<Integer> hashPageIndexes = HashPage.valueIndexes(pageData, hashPageHeader.numEntries, hashMetadata.swapped);
        for(int hashPageIndex : hashPageIndexes) {
          byte valuePageType = pageData[hashPageIndex];
          // Only off-page index entries are read; other value kinds are ignored.
          if((valuePageType & 0xFF) != Constants.hashOffIndexPageType) {
            continue;
          }
          byte[] valueContent = null;
          Exception error = null;
          try {
            valueContent = HashPage.valueContent(file, pageData, hashPageIndex, pageSize, hashMetadata.swapped);
          } catch (Exception e) {
            error = e;
          }

          try {
            entries.put(new DBEntry(valueContent, error));
          } catch (InterruptedException ignored) {
          }
          // A failed value ends the walk after its error entry, though END is still queued by the
          // finally block.
          if (error != null) {
            return;
          }
        }
        file.seek(endOfPageOffset);
      }

    } catch (Exception e) {
      // Any other failure, such as a short page read, becomes one error entry.
      try {
        entries.put(new DBEntry(null, e));
      } catch (InterruptedException ignored) {
      }
    } finally {
      try {
        entries.put(DBEntry.END);
      } catch (InterruptedException ignored) {
      }
    }
  }).start();

    return entries;
  }
}
