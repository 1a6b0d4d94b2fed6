/*
 * Unpacks a tar archive that is gzip-compressed, zstd-compressed or raw ustar into a destination
 * directory. The format is detected from leading magic bytes, and the stream is then rewound so
 * the tar reader starts at byte zero. Each entry name has its dot-leading segments prefixed with
 * an underscore before it is joined under the destination. Directories are made rwxr-xr-x and
 * files r--r--r-- where the file system supports POSIX permissions.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.utils;

import com.telralix.insight.scan.container.image.CustomUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorInputStream;

public class Extract {

    /**
     * Returns the sum of the entry sizes declared in the tar headers. It stops with an IOException
     * at the first entry over maxFileSize, leaving the entries written before it on disk.
     */
    public static long extractAllArchive(String dst, File tarFile, long maxFileSize) throws IOException {
        long untarSize = 0;
        try (var fis = Files.newInputStream(tarFile.toPath());
             var bufferedIn = new BufferedInputStream(fis);
             var decompressedStream = createDecompressorInputStream(bufferedIn);
             var tarInputStream = new TarArchiveInputStream(decompressedStream)) {
            TarArchiveEntry entry;
            while ((entry = tarInputStream.getNextEntry()) != null) {
                // The segment array is passed as varargs, so "a/.b/c" becomes dst/a/_.b/c.
                String[] name = sanitizeEntryName(CustomUtils.sanitizePathname(entry.getName()));
                var outPath = Paths.get(dst, name);

                // A maxFileSize of zero or below turns the limit off. The check runs before
                // anything is written, so an oversize file entry creates no output of its own.
                if (maxFileSize > 0 && entry.getSize() > maxFileSize) {
                    throw new IOException("Extracted file too big: " + entry.getSize());
                }
                untarSize += entry.getSize();
                if (entry.isDirectory()) {
                    if (!Files.exists(outPath)) {
                        Files.createDirectories(outPath);
                    }
                    if (Files.getFileAttributeView(outPath, PosixFileAttributeView.class) != null) {
                        Files.setPosixFilePermissions(outPath, PosixFilePermissions.fromString("rwxr-xr-x"));
                    }
                } else {
                    ensureBaseDir(outPath);
                    // Only the current entry's bytes are copied, because the tar stream ends at
                    // the entry boundary. A later entry with the same path overwrites an earlier
                    // one.
                    Files.copy(tarInputStream, outPath, StandardCopyOption.REPLACE_EXISTING);
                    if (Files.getFileAttributeView(outPath, PosixFileAttributeView.class) != null) {
                        Files.setPosixFilePermissions(outPath, PosixFilePermissions.fromString("r--r--r--"));
                    }
                }
            }
        }
        return untarSize;
    }

    // prefixes hidden (dot-leading) path segments, including "..", with "_"
    static String[] sanitizeEntryName(String entry) {
        String[] names = entry.split("/");
        for (int i = 0; i < names.length; i++) {
            // The length check leaves a lone "." untouched, while ".." becomes "_..", ".git"
            // becomes "_.git", and empty segments from "//" or a leading "/" stay empty.
            if (names[i].length() > 1 && names[i].charAt(0) == '.') {
                names[i] = "_" + names[i];
            }
        }
        return names;
    }

    private static InputStream createDecompressorInputStream(BufferedInputStream bufferedIn) throws IOException {
        // mark the stream, read first 8 bytes to check for compression type
        bufferedIn.mark(512);

        byte[] buffer = new byte[8];
        int bytesRead = bufferedIn.read(buffer);

        // gzip needs two magic bytes and zstd four, so fewer than two bytes rules out every
        // format.
        if (bytesRead < 2) {
            bufferedIn.reset();
            throw new IOException("Unable to read compression format magic bytes");
        }

        // check gzip magic bytes
        if (buffer[0] == 0x1f && buffer[1] == (byte) 0x8b) {
            bufferedIn.reset();
            return new GzipCompressorInputStream(bufferedIn);
        }

        // check zstd magic bytes
        if (bytesRead >= 4 && buffer[0] == 0x28 && buffer[1] == (byte) 0xb5 &&
                buffer[2] == 0x2f && buffer[3] == (byte) 0xfd) {
            bufferedIn.reset();
            return new ZstdCompressorInputStream(bufferedIn);
        }

        // let's consider no compression (raw tar stream)
        byte[] tarHeader = new byte[512];
        bufferedIn.reset(); // reset to start of stream
        int tarBytesRead = bufferedIn.read(tarHeader);
        bufferedIn.reset(); // reset again for the tar input stream

        // The ustar magic sits at offset 257 of the first header block, so at least 262 bytes must
        // have been read.
        if (tarBytesRead >= 257 + 5) { // ensure we have enough bytes to check magic
            String magic = new String(tarHeader, 257, 5); // read 5 bytes at offset 257
            if ("ustar".equals(magic)) {
                return bufferedIn;
            }
        }

        throw new IOException("Unsupported compression format. Expected gzip, zstd, or uncompressed tar, but magic bytes were: " +
                bytesToHex(buffer, Math.min(4, bytesRead)));
    }

    private static String bytesToHex(byte[] bytes, int length) {
        var sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so (byte) 0x8b prints as 0x8b
            // rather than a negative value.
            sb.append(String.format("0x%02x", bytes[i] & 0xFF));
            if (i < length - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    private static void ensureBaseDir(Path file) throws IOException {
        var base = file.getParent();
        // getParent() is null for a single-segment relative path, and createDirectories makes
        // every missing ancestor at once.
        if (base != null && !Files.exists(base)) {
            Files.createDirectories(base);
        }
    }
}
