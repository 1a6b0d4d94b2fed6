/*
 * Turns the tagged entries of one RPM header into a PackageInfo record, then rebuilds the
 * package's installed file list from it. getNEVRA walks the entries in order and checks each known
 * tag's type code, throwing IOException on a mismatch. It then passes the raw bytes to a matching
 * decoder: big-endian integer arrays, zero-separated string lists, hex, or a summary line for a
 * PGP signature. After that, installedFileNames joins each base name with the directory its dir
 * index points to, and installedFiles pairs each path by position with the per-file mode, size,
 * owner, flags and digest lists. RpmDB.listPackages calls getNEVRA once per header returned by
 * EntryGo.headerImport.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * PackageGo decodes the NEVRA and file information of an RPM package
 * from its header index entries.
 */
public class PackageGo {
    public static final int BYTE_MASK = 0xFF;  // Mask for converting bytes to unsigned values

    /**
     * Parsed RPM package metadata (NEVRA-style + file lists).
     */
    public static final class PackageInfo {
        /**
         * Set from tag 1000; RpmDB.getPackage matches on it, and the IOException messages in
         * installedFileNames include it.
         */
        public String name;
        public String version;
        public String release;
        public Integer epoch; // null if absent
        /**
         * Like size and digestAlgorithm, this is read as a signed big-endian 32-bit value and
         * stays 0 when its tag is absent.
         */
        public int installTime;       // installtime
        public int size;              // size
        public String arch;
        public String vendor;
        public String summary;
        public String license;
        public String sigMD5;         // hex string
        public String sourceRpm;      // "(none)" -> ""
        public int digestAlgorithm;   // digest algo
        public String pgp;            // PGP signature
        public String modularitylabel;

        /**
         * Null when the tag never appears, and an empty list when its data is only zero bytes;
         * parseStringArray makes that distinction.
         */
        public List<String> provides;      // providename
        public List<String> requires;      // requirename

        /**
         * Parallel to baseNames: element i is the position in dirNames of the directory that holds
         * baseNames element i.
         */
        public List<Integer> dirIndexes;   // dir indexes (int32 array)
        public List<String> baseNames;     // base names (string array)
        public List<String> dirNames;      // dir names (string array)

        /**
         * Each of these lists is parallel to baseNames by position; installedFiles uses "" or 0
         * wherever a list is missing or shorter than the name list.
         */
        public List<String> usernames;
        public List<String> groupNames;
        public List<Integer> fileModes;
        public List<Integer> fileSizes;
        public List<Integer> fileFlags;
        public List<String> fileDigests;

        /**
         * Construct installed file paths: join(dir, base) for every base name.
         * Returns null if any of the lists is missing or empty; throws if a dir index is out of bounds.
         */
        public List<String> installedFileNames() throws IOException {
            // A package with no file tags gets null here rather than an empty list, and
            // installedFiles passes that null on.
            if (dirNames == null || dirNames.isEmpty() || dirIndexes == null || dirIndexes.isEmpty() || baseNames == null || baseNames.isEmpty()) {
                return null;
            }
            // Require that dirIndexes and baseNames have the same count, and dirNames is not larger than baseNames
            if (dirIndexes.size() != baseNames.size() || dirNames.size() > baseNames.size()) {
                throw new IOException("invalid rpm " + this.name);
            }
            final List<String> filePaths = new ArrayList<>(baseNames.size());
            // Example: dirNames ["/usr/bin/"], dirIndexes [0, 0] and baseNames ["ls", "cp"] give
            // "/usr/bin/ls" and "/usr/bin/cp".
            for (int i = 0; i < baseNames.size(); i++) {
                final int idx = dirIndexes.get(i);
                // Each index must point inside dirNames; an index of 1 with a single dir name
                // throws instead of reading past the list.
                if (idx < 0 || idx >= dirNames.size()) {
                    throw new IOException("invalid rpm " + this.name);
                }
                final String dir = dirNames.get(idx);
                filePaths.add(joinSlash(dir, baseNames.get(i)));
            }
            return filePaths;
        }

        /**
         * Build installed file metadata list aligned with installedFileNames.
         * Missing optional fields are replaced by defaults; mode truncated to last 16 bits.
         */
        public List<FileInfo> installedFiles() throws IOException {
            // Paths come first, so the size and bounds checks in installedFileNames also apply
            // here.
            final List<String> names = installedFileNames();
            if (names == null) return null;
            final List<FileInfo> out = new ArrayList<>(names.size());
            for (int i = 0; i < names.size(); i++) {
                // Index i is read only when the list exists and is long enough, so shorter
                // optional lists fall back to the defaults instead of throwing.
                final String digest = (fileDigests != null && i < fileDigests.size()) ? fileDigests.get(i) : "";
                final int mode = (fileModes != null && i < fileModes.size()) ? fileModes.get(i) : 0;
                final int size = (fileSizes != null && i < fileSizes.size()) ? fileSizes.get(i) : 0;
                final String user = (usernames != null && i < usernames.size()) ? usernames.get(i) : "";
                final String group = (groupNames != null && i < groupNames.size()) ? groupNames.get(i) : "";
                final int flags = (fileFlags != null && i < fileFlags.size()) ? fileFlags.get(i) : 0;
                final FileInfo fi = new FileInfo();
                fi.path = names.get(i);
                // Only the low 16 bits are kept and the cast is signed, so a mode of 0x81ED
                // (33261) is stored as -32275.
                fi.mode = (short) (mode & 0xFFFF);
                fi.digest = digest;
                fi.size = size;
                fi.username = user;
                fi.groupname = group;
                fi.flags = flags;
                out.add(fi);
            }
            return out;
        }

        /**
         * Get numeric epoch, use 0 if absent.
         */
        public int epochNum() {
            // Lets callers compare epochs numerically without handling the null that marks an
            // absent tag.
            return epoch == null ? 0 : epoch;
        }
    }

    /**
     * File metadata info for each file entry.
     */
    static final class FileInfo {
        /**
         * Filled only by PackageInfo.installedFiles; every field matches the path at the same
         * position.
         */
        public String path;
        public short mode;
        public String digest;
        public int size;
        public String username;
        public String groupname;
        public int flags;
    }

    /**
     * Constructs a PackageInfo from a list of IndexEntry objects.
     *
     * @param indexEntries list of IndexEntry objects
     * @return PackageInfo representing the package
     * @throws IOException if any error occurs during parsing
     */
    public static PackageInfo getNEVRA(List<EntryGo.IndexEntry> indexEntries) throws IOException {
        // Fields whose tags never appear stay null or 0. A tag seen twice is decoded again, and
        // the later value replaces the earlier one.
        final PackageInfo pkg = new PackageInfo();
        
        // Tags are RPM header tags; type codes: 3=INT16, 4=INT32, 6=STRING, 7=BIN, 8=STRING_ARRAY, 9=I18NSTRING
        for (EntryGo.IndexEntry ie : indexEntries) {
            final int tag = ie.info.tag;
            final int type = ie.info.type;
            final byte[] d = ie.data;
            
            // Tags not listed below fall to the default branch and are skipped without any type
            // check.
            switch (tag) {
                // Package identity
                case 1000:
                    ensureType(type, 6, "name");
                    pkg.name = zstr(d);
                    break;
                case 1001:
                    ensureType(type, 6, "version");
                    pkg.version = zstr(d);
                    break;
                case 1002:
                    ensureType(type, 6, "release");
                    pkg.release = zstr(d);
                    break;
                case 1003:
                    ensureType(type, 4, "epoch");
                    // Epoch is the only integer tag that allows null data. It leaves epoch null,
                    // whereas parseInt32 would throw.
                    if (d != null) {
                        pkg.epoch = parseInt32(d);
                    }
                    break;
                case 1004:
                    // Accept both I18NSTRING(9) and STRING(6), read first null-terminated segment
                    if (type == 9 || type == 6) {
                        pkg.summary = firstNullSeparated(d);
                    } else {
                        throw new IOException("invalid tag summary");
                    }
                    break;
                case 1008:
                    ensureType(type, 4, "installtime");
                    pkg.installTime = parseInt32(d);
                    break;
                case 1009:
                    ensureType(type, 4, "size");
                    pkg.size = parseInt32(d);
                    break;
                case 1011:
                    ensureType(type, 6, "vendor");
                    pkg.vendor = zstr(d);
                    // The literal "(none)" becomes "" here, as it does for license and sourceRpm.
                    // Other string fields keep it as read.
                    if ("(none)".equals(pkg.vendor)) pkg.vendor = "";
                    break;
                case 1014:
                    ensureType(type, 6, "license");
                    pkg.license = zstr(d);
                    if ("(none)".equals(pkg.license)) pkg.license = "";
                    break;
                case 1022:
                    ensureType(type, 6, "arch");
                    pkg.arch = zstr(d);
                    break;
                case 1044:
                    ensureType(type, 6, "sourcerpm");
                    pkg.sourceRpm = zstr(d);
                    if ("(none)".equals(pkg.sourceRpm)) pkg.sourceRpm = "";
                    break;
                case 5011:
                    ensureType(type, 4, "digest algo");
                    pkg.digestAlgorithm = parseInt32(d);
                    break;
                case 261:
                    // This tag is not type-checked; whatever bytes it carries are written out as
                    // lowercase hex, two digits per byte.
                    pkg.sigMD5 = toHex(d);
                    break;
                case 259:
                    ensureType(type, 7, "PGP signature");
                    // The decoded value is a readable summary line, not the raw signature bytes.
                    pkg.pgp = parsePGPSignature(d);
                    break;
                case 1047:
                    ensureType(type, 8, "providename");
                    pkg.provides = parseStringArray(d);
                    break;
                case 1049:
                    ensureType(type, 8, "requirename");
                    pkg.requires = parseStringArray(d);
                    break;
                // File information
                case 1116:
                    ensureType(type, 4, "dir indexes");
                    // The entry's length is used here as a byte count, so 12 bytes give three
                    // integers.
                    pkg.dirIndexes = parseInt32Array(d, ie.length);
                    break;
                case 1117:
                    ensureType(type, 8, "base names");
                    pkg.baseNames = parseStringArray(d);
                    break;
                case 1118:
                    ensureType(type, 8, "dir names");
                    pkg.dirNames = parseStringArray(d);
                    break;
                case 1039:
                    ensureType(type, 8, "usernames");
                    pkg.usernames = parseStringArray(d);
                    break;
                case 1040:
                    ensureType(type, 8, "groupnames");
                    pkg.groupNames = parseStringArray(d);
                    break;
                case 1030:
                    ensureType(type, 3, "file-modes");
                    // Modes are read as unsigned 16-bit values and kept as ints until
                    // installedFiles narrows them to a short.
                    pkg.fileModes = uint16ArrayAsIntList(d, ie.length);
                    break;
                case 1028:
                    ensureType(type, 4, "file-sizes");
                    pkg.fileSizes = parseInt32Array(d, ie.length);
                    break;
                case 1037:
                    ensureType(type, 4, "file-flags");
                    pkg.fileFlags = parseInt32Array(d, ie.length);
                    break;
                case 1035:
                    ensureType(type, 8, "file-digests");
                    pkg.fileDigests = parseStringArray(d);
                    break;
                case 5096:
                    ensureType(type, 6, "modularitylabel");
                    pkg.modularitylabel = zstr(d);
                    break;
                // Tags outside this list are left for other readers.
                default:
                    break;
            }
        }
        
        return pkg;
    }

    // ---------- helpers & decoders ----------

    private static void ensureType(int got, int want, String label) throws IOException {
        // The label in the message names the field whose type code did not match.
        if (got != want) {
            throw new IOException("invalid tag " + label);
        }
    }

    private static int beInt32(byte[] b) {
        // Only the first four bytes are read, so data longer than one integer decodes as its
        // leading value.
        return ByteBuffer.wrap(b).order(ByteOrder.BIG_ENDIAN).getInt();
    }

    private static List<Integer> parseInt32Array(byte[] data, int arraySize) throws IOException {
        if (data == null) return null;
        if (arraySize < 0 || arraySize > data.length) {
            throw new IOException("failed to read binary: invalid array size");
        }
        // A byte count that is not a multiple of four drops the remainder; 10 bytes give two
        // integers, and bytes past arraySize are never read.
        final int n = arraySize / 4;
        final List<Integer> out = new ArrayList<>(n);
        final ByteBuffer buf = ByteBuffer.wrap(data, 0, arraySize).order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < n; i++) out.add(buf.getInt());
        return out;
    }

    private static int parseInt32(byte[] data) throws IOException {
        // Require at least the first 4 bytes to exist
        if (data == null || data.length < 4) {
            throw new IOException("failed to read binary: too short");
        }
        // The length check is done first, so the read below always has four bytes available.
        return beInt32(data);
    }

    private static List<Integer> uint16ArrayAsIntList(byte[] data, int arraySize) throws IOException {
        if (data == null) return null;
        if (arraySize < 0 || arraySize > data.length) {
            throw new IOException("failed to read binary: invalid array size");
        }
        final int n = arraySize / 2;
        final List<Integer> out = new ArrayList<>(n);
        final ByteBuffer buf = ByteBuffer.wrap(data, 0, arraySize).order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < n; i++) {
            // The mask gives 0..65535 rather than a sign-extended short, so 0xFFFF becomes 65535,
            // not -1.
            int v = buf.getShort() & 0xFFFF;
            out.add(v);
        }
        return out;
    }

    private static List<String> parseStringArray(byte[] data) {
        // Return empty list (distinct from null) when there is no meaningful content
        if (data == null) return null;
        // Trim trailing zeros
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) end--;
        // Data made only of zero bytes gives an empty list, unlike null data, which gives null.
        if (end <= 0) return new ArrayList<>(0);
        final byte[] trimmed = Arrays.copyOf(data, end);
        final List<String> out = new ArrayList<>();
        int start = 0;
        // Each zero byte ends a segment. For example, "a\0b\0\0" trims to "a\0b" and gives ["a",
        // "b"], while "a\0\0b" keeps an empty middle entry: ["a", "", "b"].
        for (int i = 0; i < trimmed.length; i++) {
            if (trimmed[i] == 0) {
                out.add(new String(trimmed, start, i - start));
                start = i + 1;
            }
        }
        // This check holds for any start the loop can leave, so the segment after the last
        // separator is always added.
        if (start <= trimmed.length) {
            out.add(new String(trimmed, start, trimmed.length - start));
        }
        return out;
    }

    private static String zstr(byte[] b) {
        if (b == null) return null;
        int end = b.length;
        while (end > 0 && b[end - 1] == 0) end--;
        // Only trailing zero bytes are removed, so a zero inside the data stays in the string;
        // bytes are decoded with the platform default charset.
        return new String(b, 0, end);
    }

    private static String firstNullSeparated(byte[] b) {
        if (b == null) return null;
        int i = 0;
        while (i < b.length && b[i] != 0) i++;
        // Stops at the first zero byte, so "Sum\0Other\0" gives "Sum"; with no zero byte the whole
        // array is used.
        return new String(b, 0, i);
    }

    private static String toHex(byte[] b) {
        if (b == null) return null;
        final StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte value : b) {
            // The mask turns each byte into 0..255 first, so 0xFF prints as "ff" and 0x0A as "0a".
            sb.append(String.format("%02x", value & BYTE_MASK));
        }
        return sb.toString();
    }

    /**
     * Only 3 bytes are checked up front, but the branches below read further: 27 bytes for type 1
     * version 0x1c, 38 for type 2 version 0x33, and 20 for the other versions.
     */
    private static String parsePGPSignature(byte[] data) throws IOException {
        // At least 3 bytes are required
        if (data == null || data.length < 3) {
            throw new IOException("invalid PGP signature");
        }
        int pos = 1; // byte 0 is the packet tag
        // Only signature types 1 and 2 are decoded below. Any other type keeps the empty names,
        // zero date and zero-filled key ID set above.
        final int signatureType = data[pos++] & BYTE_MASK;
        final int version = data[pos++] & BYTE_MASK;

        String pubKeyAlgo = "";
        String hashAlgo = "";
        long dateSec = 0;
        byte[] keyID = new byte[8];

        switch (signatureType) {
            case 1: {
                // Layout read here: public-key algorithm at byte 5, hash at 6, date at 11..14, key
                // ID at 19..26.
                if (version == 0x1c) {
                    pos += 2;
                    final int pka = data[pos++] & BYTE_MASK;
                    final int ha = data[pos++] & BYTE_MASK;
                    pos += 4;
                    // Masking to a long reads the date as unsigned, so a stored 0xFFFFFFFF gives
                    // 4294967295 seconds instead of -1.
                    dateSec = beInt32At(data, pos) & 0xFFFFFFFFL;
                    pos += 4;
                    pos += 4;
                    System.arraycopy(data, pos, keyID, 0, 8);
                    pos += 8;
                    pubKeyAlgo = pubKeyName(pka);
                    hashAlgo = hashName(ha);
                } else {
                    // Layout read here: date at bytes 6..9, key ID at 10..17, public-key algorithm
                    // at 18, hash at 19.
                    pos += 3;
                    dateSec = beInt32At(data, pos) & 0xFFFFFFFFL;
                    pos += 4;
                    System.arraycopy(data, pos, keyID, 0, 8);
                    pos += 8;
                    final int pka = data[pos++] & BYTE_MASK;
                    final int ha = data[pos++] & BYTE_MASK;
                    pubKeyAlgo = pubKeyName(pka);
                    hashAlgo = hashName(ha);
                }
                break;
            }
            case 2: {
                if (version == 0x33) {
                    // Layout read here: public-key algorithm at byte 5, hash at 6, key ID at
                    // 24..31, date at 34..37.
                    pos += 2;
                    final int pka = data[pos++] & BYTE_MASK;
                    final int ha = data[pos++] & BYTE_MASK;
                    // skip 17 bytes that are not read
                    pos += 17;
                    System.arraycopy(data, pos, keyID, 0, 8);
                    pos += 8;
                    pos += 2;
                    dateSec = beInt32At(data, pos) & 0xFFFFFFFFL;
                    pos += 4; // advance though not used
                    pubKeyAlgo = pubKeyName(pka);
                    hashAlgo = hashName(ha);
                } else {
                    // This uses the same layout as the type 1 fallback: date at bytes 6..9, key ID
                    // at 10..17, public-key algorithm at 18 and hash at 19.
                    pos += 3;
                    dateSec = beInt32At(data, pos) & 0xFFFFFFFFL;
                    pos += 4;
                    System.arraycopy(data, pos, keyID, 0, 8);
                    pos += 8;
                    final int pka = data[pos++] & BYTE_MASK;
                    final int ha = data[pos++] & BYTE_MASK;
                    pubKeyAlgo = pubKeyName(pka);
                    hashAlgo = hashName(ha);
                }
                break;
            }
            default:
                break;
        }

        // The seconds are formatted in UTC, so the same signature gives the same text on any host
        // time zone.
        final String dateStr = formatUnixUTC(dateSec);
        // Output looks like "RSA/SHA256, <date>, Key ID <16 hex digits>"; an unknown algorithm
        // code leaves its side of the slash empty.
        return String.format("%s/%s, %s, Key ID %s", pubKeyAlgo, hashAlgo, dateStr, toHex(keyID));
    }

    private static int beInt32At(byte[] b, int pos) throws IOException {
        // Reading four bytes at pos needs pos + 4 <= length; for example, pos 34 with a 37-byte
        // array throws.
        if (pos < 0 || pos + 4 > b.length) {
            throw new IOException("invalid PGP signature on decode");
        }
        return ByteBuffer.wrap(b, pos, 4).order(ByteOrder.BIG_ENDIAN).getInt();
    }

    private static String pubKeyName(int code) {
        switch (code) {
            // Only code 1 has a name; every other code gives "".
            case 1: return "RSA";
            default: return "";
        }
    }

    private static String hashName(int code) {
        switch (code) {
            // Only codes 2 and 8 are named; any other hash code gives an empty string.
            case 2: return "SHA1";
            case 8: return "SHA256";
            default: return "";
        }
    }

    private static String formatUnixUTC(long seconds) {
        final Date d = new Date(seconds * 1000L);
        // A new formatter is made on each call, so no formatter state is shared between callers;
        // the US locale keeps day and month names in English.
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(d);
    }

    private static String joinSlash(String dir, String base) {
        // join with a single slash; base alone if dir is empty
        if (dir == null || dir.isEmpty()) return base;
        // "/usr" and "/usr/" both join with "bin" to give "/usr/bin", and a null or empty dir
        // gives just "bin".
        return dir.endsWith("/") ? dir + base : dir + "/" + base;
    }
}
