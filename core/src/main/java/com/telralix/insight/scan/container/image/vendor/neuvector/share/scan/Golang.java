/*
 * Extracts the Go version and main-module text from a Go-built ELF or PE executable.
 * readRawBuildInfo opens the file through openExe, which chooses ElfExe or PeExe from the leading
 * magic bytes. It then reads up to 64 KiB from the Exe's dataStart and searches that block for the
 * build-info header on a 16-byte boundary. The header's flag byte says whether the two strings
 * follow inline as varint-prefixed bytes or are reached through pointer-sized addresses read back
 * through the same Exe.
 */
package com.telralix.insight.scan.container.image.vendor.neuvector.share.scan;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

public class Golang {

    public static class RawBuildInfo {
        private final String version;
        private String module;

        public RawBuildInfo(String version, String module) {
            this.version = version;
            this.module = module;
        }

        public RawBuildInfo() {
            this.version = "";
            this.module = "";
        }

        public String getVersion() {
            return version;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

    }

    // go:buildinfo magic bytes: 0xff 0x20 0x47 0x6f 0x20 0x62 0x75 0x69 0x6c 0x64 0x69 0x6e 0x66 0x3a ("\xff Go buildinf:")
    private static final byte[] BUILD_INFO_MAGIC = new byte[]{
            (byte) 0xff, 0x20, 0x47, 0x6f, 0x20, 0x62, 0x75, 0x69,
            0x6c, 0x64, 0x69, 0x6e, 0x66, 0x3a
    };

    private static final int BUILD_INFO_ALIGN = 16; // buildInfoAlign
    private static final int BUILD_INFO_SIZE = 32;  // buildInfoSize

    /*
     * read raw go build info; if checkOnly is true, only confirm that the expected magic number exists
     * and return null.
     * Throws IOException if the file is not a recognized Go executable.
     */
    public static RawBuildInfo readRawBuildInfo(Path path, boolean checkOnly) throws IOException{

        Exe exe = openExe(path);

        long text = exe.dataStart();

        // Fewer bytes come back when the region ends sooner; an address outside every segment or
        // section makes readData throw.
        byte[] data = exe.readData(text, 64 * 1024);

        while(true) {

            int i = indexOf(data, BUILD_INFO_MAGIC);
            // The 32-byte header must fit after the match, or the file is rejected.
            if (i < 0 || data.length - i < BUILD_INFO_SIZE) {
                throw new IOException("Not a Go executable");
            }

            if (i % BUILD_INFO_ALIGN == 0 && data.length - i >= BUILD_INFO_SIZE) {
                data = Arrays.copyOfRange(data, i, data.length);
                break;
            }

            // Skips to the next multiple of 16 past a misaligned match, so a match at 5 resumes at
            // 16; every cut starts on a multiple of 16, so i stays measured against the 16-byte
            // boundaries of the first read.
            data = Arrays.copyOfRange(data, (i + BUILD_INFO_ALIGN - 1) & ~(BUILD_INFO_ALIGN - 1), data.length);
        }

        if (checkOnly) return null;

        // After the 14 magic bytes, byte 14 is the pointer size and byte 15 holds the flags: bit
        // 0x2 means inline strings, and otherwise any nonzero value means big-endian pointers.
        int ptrSize = data[14];
        String vers = "";
        String mod = "";

        if ((data[15] & 0x2) != 0) {
            // inline
            vers = decodeString(data, 32);
            // The module string's varint is read one byte plus the version's length past offset
            // 32.
            mod = decodeString(data, 32 + vers.length() + 1);
        } else {
            boolean bigEndian = data[15] != 0;
            ByteOrder bo = bigEndian? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;

            ByteBuffer buffer = ByteBuffer.wrap(data).order(bo);

            long versAddr = readPtr(buffer, 16, ptrSize);
            long modAddr = readPtr(buffer, 16+ptrSize, ptrSize);

            // Each pointer addresses a string header made of a data address followed by a length,
            // which readString follows.
            vers = readString(exe, ptrSize, versAddr, bo);
            mod = readString(exe, ptrSize, modAddr, bo);
        }

        if (vers.isEmpty()){
            throw new IOException("Not a Go executable");
        }

        // the module info is wrapped in 16-byte sentinels; strip them
        if (!(mod.length() >= 33 && mod.charAt(mod.length() - 17) == '\n')) {
            mod = "";
        } else {
            mod = mod.substring(16, mod.length() - 16);
        }

        return new RawBuildInfo(vers, mod);
    }

    private static Exe openExe(Path file) throws IOException {

        try (FileChannel fileChannel = FileChannel.open(file, StandardOpenOption.READ)){

            // A file shorter than 16 bytes leaves the unread tail zero, so its magic checks simply
            // fail.
            ByteBuffer buffer = ByteBuffer.allocate(16);
            fileChannel.read(buffer);
            buffer.flip();

            byte[] data = new byte[16];

            buffer.get(data, 0, buffer.remaining());

            if(Arrays.equals(Arrays.copyOfRange(data, 0,4), new byte[]{0x7f, 'E', 'L', 'F'})) {
                return new ElfExe(file.toFile());
            }

            if (Arrays.equals(Arrays.copyOfRange(data, 0,2), new byte[]{'M', 'Z'})) {
                return new PeExe(file.toFile());
            }

            byte[] mach = {(byte)0xfe, (byte)0xed, (byte)0xfa, (byte)0xce};
            // Mach-O headers are recognized by these magic bytes and rejected with their own
            // message instead of the generic one.
            if (Arrays.equals(Arrays.copyOfRange(data, 0,4), mach) || Arrays.equals(Arrays.copyOfRange(data, 1,4), new byte[]{(byte) 0xfa, (byte) 0xed, (byte) 0xfe})) {
                throw new IOException("Mach-O executables are not supported");
            }

            throw new IOException("Unrecognized file format");

        }
    }


    private static int indexOf(byte[] data, byte[] target) {

        for (int i = 0; i < data.length - target.length + 1; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    break;
                }
                if (j == target.length - 1) {
                    return i;
                }
            }

        }
        return -1;
    }

    // reads a varint length prefix followed by that many bytes
    private static String decodeString(byte[] data, int offset){

        int length = 0;
        int shiftBit = 0;
        for (int i = offset; i < data.length; i++) {
            byte b = data[i];
            // Base-128 varint with seven bits per byte, low group first: bytes 0x85 0x01 give 5 +
            // (1 << 7) = 133.
            length |= (b & 0x7f) << shiftBit;
            if ((b & 0x80) == 0) {
                // A negative length, a too-long length or a prefix that never ends gives an empty
                // string instead of an exception.
                if (length < 0 || length > data.length - (i + 1)) {
                    return "";
                }
                return new String(data, i + 1, length);
            }
            shiftBit += 7;
        }
        return "";
    }

    private static long readPtr(ByteBuffer buffer, int offset, int ptrSize) {
        buffer.position(offset);
        if (ptrSize == 4) {
            // Masks a 4-byte pointer so addresses at or above 0x80000000 stay positive.
            return buffer.getInt() & 0xffffffffL;
        }
        if (ptrSize == 8) {
            return buffer.getLong();
        }
        throw new IllegalArgumentException("Invalid pointer size: " + ptrSize);
    }

    private static String readString(Exe exe, int ptrSize, long addr, ByteOrder bo) throws IOException{

        byte[] hdr = exe.readData(addr, 2*ptrSize);
        if(hdr.length < 2*ptrSize){
            return "";
        }
        long dataAddr = readPtr(ByteBuffer.wrap(hdr).order(bo), 0, ptrSize);
        long dataLen = readPtr(ByteBuffer.wrap(hdr).order(bo), ptrSize, ptrSize);
        if (dataLen < 0) {
            return "";
        }

        byte[] data = exe.readData(dataAddr, dataLen);
        if (data.length < dataLen) {
            return "";
        }

        return new String(data);
    }
}
