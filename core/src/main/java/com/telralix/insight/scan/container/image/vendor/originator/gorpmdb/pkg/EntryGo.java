/*
 * Decodes an rpm header blob (a big-endian entry count and data size, a table of 16-byte entries,
 * then a data area) into index entries that each carry a copy of their data bytes. headerImport
 * runs four steps that share one Hdrblob and must run in this order: hdrblobInit reads the counts
 * and the raw table, hdrblobVerifyRegion checks an optional leading region entry and its trailer
 * and records ril, rdl and regionTag, hdrblobVerifyInfo validates the other entries, and
 * hdrblobImport copies the data out. Table fields are read little-endian and byte-swapped by ei2h
 * before use, so their values are taken big-endian. Each failed check throws IOException.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses rpm header blobs into their index entries.
 */
public class EntryGo {
    /**
     * Used both as the count a region entry must declare and as the byte size of the region
     * trailer, which is four 4-byte ints.
     */
    final static int REGION_TAG_COUNT   = 16;
    /**
     * Upper bound of 256 MiB on the whole blob; hdrblobInit rejects a computed size equal to or
     * above it.
     */
    final static int headerMaxbytes     = (256*1024*1024);

    /**
     * Bytes per element, indexed by type; -1 marks string types whose length is found by scanning
     * for NUL terminators, and the 16 slots keep any index masked with 0xF in bounds.
     */
    final static int typeSizes[] = {
                0,                      // RPM_NULL_TYPE
                1,                      // RPM_CHAR_TYPE
                1,                      // RPM_INT8_TYPE
                2,                      // RPM_INT16_TYPE
                4,                      // RPM_INT32_TYPE
                8,                      // RPM_INT64_TYPE
                -1,                     // RPM_STRING_TYPE
                1,                      // RPM_BIN_TYPE
                -1,                     // RPM_STRING_ARRAY_TYPE
                -1,                     // RPM_I18NSTRING_TYPE
                0,
                0,
                0,
                0,
                0,
                0};

    /**
     * Required offset alignment per type; hdrchkAlign consults it only after hdrchkType has
     * limited the type to 0 through 9.
     */
    final static int typeAlign[] = {
                1,                      // RPM_NULL_TYPE
                1,                      // RPM_CHAR_TYPE
                1,                      // RPM_INT8_TYPE
                2,                      // RPM_INT16_TYPE
                4,                      // RPM_INT32_TYPE
                8,                      // RPM_INT64_TYPE
                1,                      // RPM_STRING_TYPE
                1,                      // RPM_BIN_TYPE
                1,                      // RPM_STRING_ARRAY_TYPE
                1,                      // RPM_I18NSTRING_TYPE
                0,
                0,
                0,
                0,
                0,
                0};


    /**
     * One 16-byte table entry; in peList the fields still hold byte-swapped values, and ei2h
     * returns a copy with usable ones.
     */
    static final class EntryInfo {
        public int tag;
        public int type;
        public int offset;
        public int count;
    }

    /**
     * State shared by the parsing steps: il entries and dl data bytes from the prefix, the data
     * area bounds, and the regionTag, ril and rdl set by hdrblobVerifyRegion.
     */
    static final class Hdrblob {
        public EntryInfo[] peList;
        public int il;
        public int dl;
        public int pvlen;
        public int dataStart;
        public int dataEnd;
        public int regionTag;
        public int ril;
        public int rdl;
    }

    /**
     * A decoded entry with its copied data; rdlen is the running data length, alignment padding
     * included, reached right after this entry.
     */
    public static final class IndexEntry {
        public EntryInfo info;
        public int length;
        public int rdlen;
        public byte[] data;
    }

    /**
     * Entries swabbed from one slice of the table plus the running length reached after the last
     * of them.
     */
    static final class RegionResult {
        final List<IndexEntry> entries;
        final int rdlen;

        RegionResult(final List<IndexEntry> entries,
                     final int rdlen) {
            this.entries = entries;
            this.rdlen = rdlen;
        }
    }

    /**
     * Parses a header blob into its list of index entries.
     */
    public static List<IndexEntry> headerImport(final byte[] entryBytes) throws IOException {
        final Hdrblob blob = hdrblobInit(entryBytes);
        hdrblobVerifyRegion(blob, entryBytes);
        hdrblobVerifyInfo(blob, entryBytes);
        return hdrblobImport(blob, entryBytes);
    }

    /**
     * Reads the prefix and the entry table and derives the data area bounds; for example il=3 and
     * dl=100 give dataStart 56 and dataEnd 156.
     */
    private static Hdrblob hdrblobInit(final byte[] entryBytes) throws IOException{
        final Hdrblob blob = new Hdrblob();

        if(entryBytes.length < 8) {
            throw new IOException("invalid header: too short");
        }

        final ByteBuffer be = ByteBuffer.wrap(entryBytes, 0, 8).order(ByteOrder.BIG_ENDIAN);
        blob.il = be.getInt();
        blob.dl = be.getInt();

        if( blob.il < 1 ) {
            throw new IOException("region no tags error");
        }

        // Computed in long so a large il cannot overflow before the size check.
        final long pvlen = 8L + ((long) blob.il * sizeOfEntryInfoOnDisk()) + (long) blob.dl;

        // A negative dl or a blob of 256 MiB or more is rejected; past this check dataStart and
        // dataEnd fit in an int.
        if( blob.dl < 0 || pvlen >= headerMaxbytes ) {
            throw new IOException(String.format("blob size(%d) BAD, 8 + 16 * il(%d) + dl(%d)", pvlen, blob.il, blob.dl));
        }

        blob.dataStart = 8 + (blob.il * sizeOfEntryInfoOnDisk());

        blob.pvlen = (blob.dataStart) + (blob.dl);
        blob.dataEnd = (blob.dataStart) + (blob.dl);

        final int dataOffset = 8;
        final int len = blob.il * sizeOfEntryInfoOnDisk();

        // Only the entry table is checked against the array here; the data area is bounds-checked
        // where entries are read.
        if(entryBytes.length < dataOffset + len) {
            throw new IOException("failed to read entry info: unexpected EOF");
        }

        blob.peList = new EntryInfo[blob.il];

        // Each field is read little-endian and stays byte-swapped until ei2h is applied.
        final ByteBuffer le = ByteBuffer.wrap(entryBytes, dataOffset, len).order(ByteOrder.LITTLE_ENDIAN);

        for(int i = 0; i <  blob.il; i++) {
            final EntryInfo pe = new EntryInfo();
            pe.tag = le.getInt();
            pe.type = le.getInt();
            pe.offset = le.getInt();
            pe.count = le.getInt();
            blob.peList[i] = pe;
        }

        return blob;
    }

    /**
     * Copies every entry's data and requires the lengths plus alignment padding to add up exactly
     * to dl, so unused or missing bytes fail.
     */
    private static List<IndexEntry> hdrblobImport(final Hdrblob blob, final byte[] data) throws IOException {

        int rdlen = 0;

        List<IndexEntry> indexEntries = null;
        final EntryInfo entry = ei2h(blob.peList[0]);
        // A first tag of 100 or more means the first entry is not a region entry, so all entries
        // are swabbed starting from running length 0.
        if (entry.tag >= 100) {
            final RegionResult rr = regionSwab(data, asList(blob.peList), 0, blob.dataStart, blob.dataEnd);
            indexEntries = rr.entries;
            rdlen = rr.rdlen;
        } else /* tags are lower than 100, so we need to swap a normal region */ {
            int ril = blob.ril;

            // An offset of 0 in the first entry makes the whole table count as the region.
            if (entry.offset == 0) {
                ril = blob.il;
            }

            if (ril < 1) {
                throw new IOException("invalid region size");
            }

            // Index 0 is the region entry itself, so entries 1 through ril-1 are swabbed.
            final RegionResult rr = regionSwab(data, asList(slice(blob.peList, 1, ril)), 0, blob.dataStart, blob.dataEnd);
            indexEntries = rr.entries;
            rdlen = rr.rdlen;

            if (rdlen < 0) {
                throw new IOException("invalid region length");
            }

            // entries after the region ("dribble" entries) continue the tags/data
            if (blob.ril < blob.peList.length-1) {
                // Dribble entries continue from rdlen so alignDiff pads them relative to the data
                // already counted.
                final RegionResult dribble_rr = regionSwab(data, asList(slice(blob.peList, ril, blob.peList.length)), rdlen, blob.dataStart, blob.dataEnd);

                List<IndexEntry> dribbleIndexEntries = dribble_rr.entries;
                rdlen = dribble_rr.rdlen;

                if (rdlen < 0) {
                    throw new IOException("invalid length of dribble entries");
                }

                // later entries replace earlier ones with the same tag
                final Map<Integer, IndexEntry> uniqTagMap = new LinkedHashMap<Integer, IndexEntry>();
                for(final IndexEntry ie: indexEntries) {
                    uniqTagMap.put(ie.info.tag, ie);
                }

                for(final IndexEntry ie: dribbleIndexEntries) {
                    uniqTagMap.put(ie.info.tag, ie);
                }

                // LinkedHashMap keeps each tag at its first position while holding the last entry
                // seen, so a dribble entry replaces an earlier one in place.
                indexEntries = new ArrayList<IndexEntry>(uniqTagMap.values());
            }

                // We shouldn't count the region tags.
            rdlen += REGION_TAG_COUNT;
        }

        // need the data and size of all of the entries to actually be equal to the dl
        if (rdlen != blob.dl) {
            throw new IOException(String.format("the calculated length (%d) is different from the data length (%d)", rdlen, blob.dl));
        }

        return indexEntries;
    }



    /**
     * Checks each entry after any region entry: offsets ascending and non-overlapping, tag at
     * least 100, known type, aligned offset, and data ending within dl.
     */
    private static void hdrblobVerifyInfo(final Hdrblob blob, final byte[] data) throws IOException {
        int end = 0;

        int peOffset = 0;
        // The region entry is skipped because its tag, below 100, would fail hdrchkTag.
        if (blob.regionTag != 0) {
            peOffset = 1;
        }

        for (int i = peOffset; i < blob.peList.length; i++) {
            final EntryInfo info = ei2h(blob.peList[i]);

            /* entries must be in ascending order */
            if (end > info.offset) {
                // end is where the previous entry's data stopped; e.g. offset 0 with length 12
                // gives end 12, so a next offset of 8 overlaps and is rejected.
                throw new IOException("invalid offset info: " + dumpInfo(info));
            }

            if(hdrchkTag(info.tag)) {
                throw new IOException("invalid tag info: " + dumpInfo(info));
            }

            if( hdrchkType(info.type) ) {
                throw new IOException("invalid type info: " + dumpInfo(info));
            }

            // Runs after the type check so typeAlign is indexed only with types 0 to 9.
            if( hdrchkAlign(info.type, info.offset) ) {
                throw new IOException("invalid align info: " + dumpInfo(info));
            }

            if(hdrchkRange(blob.dl, info.offset)) {
                throw new IOException("invalid range info: " + dumpInfo(info));
            }

            // Length is the element size times count, or found by NUL scanning for strings, and is
            // bounded by dataEnd.
            final int length = dataLength(data, info.type, info.count, blob.dataStart + info.offset, blob.dataEnd);

            end = info.offset + length;

            // A length of 0, as from a null-type entry, is rejected along with a data end past dl.
            if(hdrchkRange(blob.dl, end) || length <= 0) {
                throw new IOException("invalid data length info: " + dumpInfo(info));
            }
        }
    }



    /**
     * Returns true for an invalid tag, that is one below 100.
     */
    private static boolean hdrchkTag(final int tag) {
        return tag < 100;
    }

    /**
     * Returns true for types outside 0 to 9.
     */
    private static boolean hdrchkType(final int t) {
          return t < 0 || t > 9;
    }

    /**
     * True when offset is not a multiple of the type's alignment; e.g. int32 (alignment 4) at
     * offset 6 gives 6 & 3 = 2, so it is misaligned.
     */
    private static boolean hdrchkAlign(final int t, final int offset) {
        int a = typeAlign[t];

        if( a > 0 && ( offset & ( a - 1 ) ) != 0 ) {
            return true;
        }

        return false;
    }

    /**
     * Validates a region entry at index 0 and reads its 16-byte trailer from the data area to set
     * rdl, ril and regionTag.
     */
    private static void hdrblobVerifyRegion(final Hdrblob blob, final byte[] data) throws IOException {

        int regionTag     = 0;
        EntryInfo einfo = ei2h(blob.peList[0]);

        if( einfo.tag == 63 /* RPMTAG_HEADERSIGNATURES */ || einfo.tag == 62 /* RPMTAG_HEADERIMMUTABLE */ || einfo.tag == 61 /* RPMTAG_HEADERIMAGE */ ) {
            regionTag = einfo.tag;
        }

        // Any tag other than 61, 62 or 63 means there is no region to verify.
        if( einfo.tag != regionTag ) {
            return;
        }

        // A region entry must be binary with count 16, matching the trailer's byte size.
        if( einfo.type != 7 /* RPM_BIN_TYPE */ || einfo.count != REGION_TAG_COUNT ) {
            throw new IOException("invalid region tag");
        }

        // The 16 trailer bytes starting at the entry's offset must end within dl.
        if( hdrchkRange( blob.dl, einfo.offset + REGION_TAG_COUNT /* because region trailer is REGION_TAG_COUNT bytes */ ) ) {
            throw new IOException("invalid region offset");
        }

        // regionEnd is the absolute array index of the trailer; rdl later becomes the entry's
        // offset plus 16, e.g. offset 200 gives 216.
        int regionEnd = blob.dataStart + einfo.offset;

        // Without this check ByteBuffer.wrap would throw IndexOutOfBoundsException instead of
        // IOException.
        if(regionEnd > data.length || (regionEnd + REGION_TAG_COUNT) > data.length) {
            throw new IOException("invalid region offset");
        }

        final ByteBuffer tr = ByteBuffer.wrap(data, regionEnd, REGION_TAG_COUNT).order(ByteOrder.LITTLE_ENDIAN);
        final EntryInfo trailer = new EntryInfo();
        trailer.tag = tr.getInt();
        trailer.type = tr.getInt();
        trailer.offset = tr.getInt();
        trailer.count = tr.getInt();

        // jump back
        blob.rdl = (regionEnd + REGION_TAG_COUNT) - blob.dataStart;

            if( regionTag == 63 /* RPMTAG_HEADERSIG */ && einfo.tag == 62 /* RPMTAG_HEADERIMMUTABLE (!!!!) */ ) {
                  einfo.tag = 63;
              }

            if( einfo.tag != regionTag || einfo.type != 7 /* RPM_BIN_TYPE */ || einfo.count != REGION_TAG_COUNT ) {
                throw new IOException("invalid region trailer");
            }

            // The trailer stores the region's table size as a negative offset; e.g. -160 becomes
            // 160, giving ril = 10 entries of 16 bytes.
            EntryInfo te = ei2h(trailer);
            te.offset = -te.offset;

            // Integer division; the checks below reject a size that is not a multiple of 16 and
            // any ril outside 0 to il.
            blob.ril = (te.offset / sizeOfEntryInfoOnDisk());

            // sanity checks
            if( (te.offset % REGION_TAG_COUNT) != 0 || (hdrchkRange(blob.il, blob.ril)) || (hdrchkRange(blob.dl, blob.rdl)) ) {
                    throw new IOException(String.format("invalid region size, region %d", regionTag));
            }

            // Set last, so regionTag stays 0 unless every check passed.
            blob.regionTag = regionTag;
    }

    /**
     * True when offset lies outside 0 to dl; dl itself is accepted.
     */
    private static boolean hdrchkRange(final int dl, final int offset) {
        return offset < 0 || offset > dl;
    }

    /**
     * Returns a new entry with every field byte-reversed, leaving the input untouched.
     */
    private static EntryInfo ei2h(final EntryInfo pe) {
        final EntryInfo out = new EntryInfo();
        out.type = bswap32(pe.type);
        out.count = bswap32(pe.count);
        out.offset = bswap32(pe.offset);
        out.tag = bswap32(pe.tag);

        return out;
    }

    /**
     * Reverses byte order, e.g. 0x11223344 becomes 0x44332211.
     */
    private static int bswap32(final int v) {
        int byte0 = v & 0xFF;
        int byte1 = (v >>> 8) & 0xFF;
        int byte2 = (v >>> 16) & 0xFF;
        int byte3 = (v >>> 24) & 0xFF;

        return byte0 << 24 | byte1 << 16 | byte2 << 8 | byte3;
    }
    /**
     * Builds an IndexEntry for each entry in peList, copying its data and adding its length plus
     * alignment padding to the running length dl, which starts at the given value and is returned.
     */
    private static RegionResult regionSwab(final byte[] data, final List<EntryInfo> peList, int dl, int dataStart, int dataEnd) throws IOException {
        final List<IndexEntry> entries = new ArrayList<IndexEntry>(peList.size());

        for(int i = 0; i <  peList.size(); i++) {
            final EntryInfo pe = peList.get(i);

            final IndexEntry ie = new IndexEntry();
            ie.info = ei2h(pe);

            // Only bounds the type to typeSizes; types 10 to 15 pass and get length 0 from
            // dataLength.
            if( ie.info.type < 0 || ie.info.type >= typeSizes.length ) {
                throw new IOException("invalid data type");
            }

            int start = dataStart + ie.info.offset;

            // start is an absolute array index and must lie inside the data area.
            if( start < 0 || start >= dataEnd ) {
                throw new IOException("invalid data offset");
            }

            int length = 0;
            /* the length of a string_array_tags is stored in the next element */
            if( i < peList.size()-1 && typeSizes[ie.info.type] == -1 ) {
                // E.g. offsets 40 and 52 give a 12-byte string field, padding before the next
                // entry included; the last entry falls back to NUL scanning.
                final int nextOff = ei2h(peList.get(i+1)).offset;

                length = nextOff - ie.info.offset;
            } else {
                length = dataLength(data, ie.info.type, ie.info.count, start, dataEnd);
            }

            if( length < 0 )  {
                throw new IOException("invalid data length");
            }

            int end = start + length;

            // Keeps copyOfRange from reading past the array, since data may be shorter than
            // dataEnd.
            if(start > data.length || end > data.length) {
                throw new IOException("invalid data length");
            }

            ie.length = length;
            ie.data = Arrays.copyOfRange(data, start, end);
            // Padding depends on the length before this entry; e.g. dl 5 and two int32 values (8
            // bytes) add 3 padding bytes for a new dl of 16.
            dl += (ie.length + alignDiff(ie.info.type, dl));
            ie.rdlen = dl;
            entries.add(ie);

        }

        return new RegionResult(entries, dl);
    }


    /**
     * Returns the byte length of count elements of type t at start, or -1 when it cannot be
     * measured or runs past dataEnd.
     */
    private static int dataLength(final byte[] data, final int t, final int count, final int start, final int dataEnd) {
        switch(t) {

            case 8:
            case 9:
                return strtaglen(data, count, start, dataEnd);

            // A single string type must have count 1.
            case 6:
                if( count != 1 ) {
                    return -1;
                }

                return strtaglen(data, 1, start, dataEnd);
        }

        // Masking with 0xF keeps the index inside the 16-slot table; e.g. int32 with count 3 gives
        // 12 bytes.
        int ts = typeSizes[t & 0xF];

        if( ts == -1 ) {
            return -1;
        }

        int length = ts * count;
        // A negative length means count was negative or the product overflowed; a dataEnd of 0 or
        // less skips the upper bound.
        if( (length < 0) || (dataEnd > 0 && (start+length) > dataEnd) ) {
            return -1;
        }

        return length;
    }

    /**
     * Padding needed before an element of type t when alignSize bytes precede it; only 2-, 4- and
     * 8-byte types need any, e.g. size 4 at alignSize 6 gives 2, at 8 gives 0.
     */
    private static int alignDiff(final int t, final int alignSize) {
        int typeSize = typeSizes[t];

        if( typeSize > 1 ) {
            int diff = typeSize - (alignSize % typeSize);

            if( diff != typeSize ) {
                return diff;
            }
        }

        return 0;
    }

    /**
     * Returns the total length of count NUL-terminated strings laid end to end from start,
     * terminators included, or -1 if one lacks a NUL before dataEnd; e.g. "ab\0c\0" with count 2
     * gives 5, and a count of 0 gives 0.
     */
    private static int strtaglen(final byte[] data, final int count, final int start, final int dataEnd) {
        if(start >= dataEnd || (dataEnd > data.length)) {
            return -1;
        }

        int length = 0;

        for( int c = count; c > 0; c-- ) {
            final int offset = start + length;

            if(offset > data.length) {
                return -1;
            }

            int i = offset;
            while(i < dataEnd && data[i] != 0) {
                i++;
            }

            // Adds the string's bytes plus its terminator.
            if(i < dataEnd) {
                length += ((i-offset) + 1);
            } else {
                return -1;
            }
        }

        return length;
    }

    /**
     * Table entries are four 4-byte ints: tag, type, offset and count.
     */
    private static int sizeOfEntryInfoOnDisk() {
        return (4+4+4+4);
    }


    /**
     * Copies the half-open range from up to to.
     */
    private static EntryInfo[] slice(final EntryInfo[] a, final int from, final int to) {
        EntryInfo[] r = new EntryInfo[(to-from)];

        System.arraycopy(a, from, r, 0,(to-from));

        return r;
    }

    /**
     * Returns a growable ArrayList rather than the fixed-size view from Arrays.asList.
     */
    private static List<EntryInfo> asList(final EntryInfo a[]) {
        final List<EntryInfo> l = new ArrayList<EntryInfo>(a.length);
        l.addAll(Arrays.asList(a));

        return l;
    }


    /**
     * Formats an entry for exception messages.
     */
    private static String dumpInfo(final EntryInfo e) {
        return String.format("{Tag=%d Type=%d Offset=%d Count=%d}", e.tag, e.type, e.offset, e.count);
    }


}
