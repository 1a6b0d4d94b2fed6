/*
 * Reads an NDB-format package database directly from its file. open parses the 32-byte
 * little-endian header and the whole slot table up front, checks magic, version and page count,
 * and keeps the file open. read then starts a worker thread that walks the slots in order, seeks
 * to each used slot's blob, checks the blob header and queues the blob bytes or an error, then
 * DBEntry.END. The worker and close share one file handle, so close belongs after the consumer has
 * taken END.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.ndb;

import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.DBEntry;
import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.db.RpmDBInterface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RpmNDB implements RpmDBInterface {
    private static final int NDB_HEADER_MAGIC = 1349349458;
    private static final int NDB_DB_VERSION = 0;
    private static final int NDB_SLOT_ENTRIES_PER_PAGE = 256;
    /**
     * Caps slotNPages so a corrupt header cannot force a huge slot table: at 2048 pages the table
     * has 2048 * 256 - 2 = 524286 entries, an 8388576-byte buffer.
     */
    private static final int SLOT_PAGE_LIMIT = 1024 * 2;

    private final RandomAccessFile file;
    private final NdbSlotEntry[] slots;

    public RpmNDB(RandomAccessFile file, NdbSlotEntry[] slots) {
        this.file = file;
        this.slots = slots;
    }

    /**
     * Holds the eight little-endian ints (32 bytes) at the start of the file; only magic, version
     * and slotNPages are checked.
     */
    static class NdbHeader {
        int headerMagic;
        int ndbVersion;
        int ndbGeneration;
        int slotNPages;
        int[] reserved = new int[4];
    }

    /**
     * One 16-byte slot; pkgIndex 0 marks an unused slot, which read skips.
     */
    static class NdbSlotEntry {
        int slotMagic;
        int pkgIndex;
        int blkOffset;
        int blkCount;
    }

    static class NdbBlobHeader {
        int blobMagic;
        int pkgIndex;
        int blobCkSum;
        int blobLen;
    }

    /**
     * Any failure while parsing closes the file before rethrowing, so on success the returned
     * reader is the only owner of the handle.
     */
    public static RpmNDB open(String path) throws Exception {
        RandomAccessFile file = new RandomAccessFile(new File(path), "r");
        try {

        // header
        NdbHeader hdr = new NdbHeader();

        file.seek(0);
        byte[] hdrBuff = new byte[32];
        file.readFully(hdrBuff);

        ByteBuffer hdrBB = ByteBuffer.wrap(hdrBuff).order(ByteOrder.LITTLE_ENDIAN);
        hdr.headerMagic = hdrBB.getInt();
        hdr.ndbVersion = hdrBB.getInt();
        hdr.ndbGeneration = hdrBB.getInt();
        hdr.slotNPages = hdrBB.getInt();
        for (int i = 0; i < 4; i++) {
            hdr.reserved[i] = hdrBB.getInt();
        }

        // A zero page count is rejected together with bad magic or version, since it would give a
        // negative slot count below.
        if (hdr.headerMagic != NDB_HEADER_MAGIC || hdr.slotNPages == 0 || hdr.ndbVersion != NDB_DB_VERSION) {
            throw new Exception("invalid or unsupported NDB format");
        }

        if (hdr.slotNPages > SLOT_PAGE_LIMIT) {
            throw new Exception("slot page limit exceeded: " + hdr.slotNPages);
        }

        // slots
        int slotsCount = hdr.slotNPages * NDB_SLOT_ENTRIES_PER_PAGE - 2;
        // Two entries are dropped because the 32-byte header takes the room of two 16-byte slots:
        // one page gives 256 - 2 = 254 slots, read as 4064 bytes right after the header.
        NdbSlotEntry[] slots = new NdbSlotEntry[slotsCount];
        byte[] slotsBuff = new byte[slotsCount * 16];
        file.readFully(slotsBuff);
        ByteBuffer slotsBB = ByteBuffer.wrap(slotsBuff).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < slotsCount; i++) {
            NdbSlotEntry s = new NdbSlotEntry();
            s.slotMagic = slotsBB.getInt();
            s.pkgIndex = slotsBB.getInt();
            s.blkOffset = slotsBB.getInt();
            s.blkCount = slotsBB.getInt();
            slots[i] = s;
        }

        return new RpmNDB(file, slots);
        } catch (Exception e) {
            file.close();
            throw e;
        }
    }


    @Override
    public void close() throws IOException {
        file.close();
    }

    /**
     * Returns at once with an unbounded queue filled by a background thread; an error entry is
     * followed only by END, so consumers take entries until END.
     */
    @Override
    public BlockingQueue<DBEntry> read() {
        BlockingQueue<DBEntry> entries = new LinkedBlockingQueue<>();
        new Thread(() -> {
            try {
                final int NDB_BLOB_HEADER_SIZE = 16;
                for (NdbSlotEntry slot : slots) {
                    final int NDB_SLOT_MAGIC = 1953459283;
                    // A bad slot magic stops the walk: later slots are not read.
                    if (slot.slotMagic != NDB_SLOT_MAGIC) {
                        entries.put(new DBEntry(null, new Exception(String.format("bad slot Magic: %x", slot.slotMagic))));
                        break;
                    }

                    if (slot.pkgIndex == 0) {
                        continue;
                    }

                    // blkOffset counts 16-byte blocks; the long cast keeps large offsets from
                    // overflowing, e.g. block 200000000 is byte 3200000000.
                    file.seek(slot.blkOffset * (long) NDB_BLOB_HEADER_SIZE);
                    byte[] blobHdrBuff = new byte[NDB_BLOB_HEADER_SIZE];
                    file.readFully(blobHdrBuff);

                    ByteBuffer blobHdrBB = ByteBuffer.wrap(blobHdrBuff).order(ByteOrder.LITTLE_ENDIAN);
                    NdbBlobHeader blobHdr = new NdbBlobHeader();
                    blobHdr.blobMagic = blobHdrBB.getInt();
                    blobHdr.pkgIndex = blobHdrBB.getInt();
                    blobHdr.blobCkSum = blobHdrBB.getInt();
                    blobHdr.blobLen = blobHdrBB.getInt();

                    final int NDB_BLOB_MAGIC = 1398959170;
                    if (blobHdr.blobMagic != NDB_BLOB_MAGIC) {
                        entries.put(new DBEntry(null, new Exception(String.format("unexpected NDB blob Magic for pkg %d: %x", slot.pkgIndex, blobHdr.blobMagic))));
                        break;
                    }

                    if (blobHdr.pkgIndex != slot.pkgIndex) {
                        entries.put(new DBEntry(null, new Exception(String.format("failed to find NDB blob for pkg %d", slot.pkgIndex))));
                        break;
                    }

                    // Bounds the allocation by the bytes left after the blob header; e.g. with
                    // 1000 bytes left, a blobLen of 1001 is rejected.
                    if (blobHdr.blobLen < 0 || blobHdr.blobLen > file.length() - file.getFilePointer()) {
                        entries.put(new DBEntry(null, new Exception(String.format("invalid NDB blob length for pkg %d: %d", slot.pkgIndex, blobHdr.blobLen))));
                        break;
                    }

                    byte[] blobEntry = new byte[blobHdr.blobLen];
                    file.readFully(blobEntry);
                    entries.put(new DBEntry(blobEntry, null));
                }
            } catch (Exception err) {
                try {
                    entries.put(new DBEntry(null, err));
                } catch (InterruptedException ignored) {
                }
            } finally {
                try {
                    // END is queued whether the loop finishes, breaks or fails, so a consumer
                    // blocked on take is released.
                    entries.put(DBEntry.END);
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        return entries;
    }
}
