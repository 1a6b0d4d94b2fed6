/*
 * Reads bytes of a PE executable by virtual address and looks for a read-write initialized data
 * section, as ElfExe does for ELF. The constructor loads the headers once with PELoader. imageBase
 * supplies the preferred load address: readData subtracts it to reach section-relative offsets,
 * and dataStart adds it back, so both work in the same absolute address space.
 */
package com.telralix.insight.scan.container.image.vendor.neuvector.share.scan;

import com.github.katjahahn.parser.PEData;
import com.github.katjahahn.parser.PELoader;
import com.github.katjahahn.parser.StandardField;
import com.github.katjahahn.parser.optheader.WindowsEntryKey;
import com.github.katjahahn.parser.sections.SectionCharacteristic;
import com.github.katjahahn.parser.sections.SectionHeader;
import com.github.katjahahn.parser.sections.SectionHeaderKey;
import com.github.katjahahn.parser.sections.SectionTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class PeExe implements Exe {

  private final File file;
  private final PEData peData;

  public PeExe(File file) throws IOException {
    this.file = file;
    this.peData = PELoader.loadPE(file);
  }

  @Override
  public void close() throws IOException {
    // Deletes the backing file when it still exists; readData reopens that file on every call.
    if (file != null && file.exists()){
      file.delete();
    }
  }

  /**
   * Falls back to 0 when the optional header or its image-base field is absent, so addresses are
   * then treated as relative already.
   */
  private long imageBase() {
    if(peData.getOptionalHeader() != null) {
      StandardField imageBaseField = peData.getOptionalHeader().getField(WindowsEntryKey.IMAGE_BASE);
      if (imageBaseField != null) {
        return imageBaseField.getValue();
      }
    }
    return 0;
  }

  @Override
  public byte[] readData(long addr, long size) throws IOException {

    addr -= imageBase();
    SectionTable sectionTable = peData.getSectionTable();
    List<SectionHeader> sections = sectionTable.getSectionHeaders();

    for (SectionHeader sect : sections) {
      long virtualAddress = sect.get(SectionHeaderKey.VIRTUAL_ADDRESS);
      long sizeOfRawData = sect.get(SectionHeaderKey.SIZE_OF_RAW_DATA);

      // Example: with image base 0x400000, addr 0x401050 becomes 0x1050. A section at 0x1000 with
      // 0x200 raw bytes and raw pointer 0x400 covers it, giving file offset 0x450 and at most
      // 0x1b0 bytes.
      if (virtualAddress <= addr && addr <= virtualAddress + sizeOfRawData - 1) {

        long n = virtualAddress + sizeOfRawData -addr;
        if (n > size) {
          n = size;
        }
        long offset = sect.get(SectionHeaderKey.POINTER_TO_RAW_DATA) + (addr - virtualAddress);
        long available = file.length() - offset;
        if (n > available) {
          n = available;
        }
        if (n < 0) {
          n = 0;
        }
        if (n > Integer.MAX_VALUE) {
          throw new IOException("Data size too large");
        }
        byte[] data = new byte[(int)n];

        try (
            FileInputStream fis = new FileInputStream(file);
            FileChannel fileChannel = fis.getChannel();
        ) {

          fileChannel.position(offset);
          fileChannel.read(ByteBuffer.wrap(data));

        }
        return data;
      }

    }

    throw new IOException("Address not mapped");
  }

  @Override
  public long dataStart() {
    // IMAGE_SCN_CNT_INITIALIZED_DATA = 0x00000040
    int IMAGE_SCN_CNT_INITIALIZED_DATA = 0x00000040;
    int IMAGE_SCN_MEM_READ = 0x40000000;
    int IMAGE_SCN_MEM_WRITE = 0x80000000;
    int IMAGE_SCN_ALIGN_32BYTES = 0x600000;
    // we are only interested in RWD data
    int EXPECTED_FLAGS = IMAGE_SCN_MEM_READ | IMAGE_SCN_MEM_WRITE | IMAGE_SCN_CNT_INITIALIZED_DATA;

    SectionTable sectionTable = peData.getSectionTable();
    List<SectionHeader> sections = sectionTable.getSectionHeaders();

    for (SectionHeader sect : sections) {

      long virtualAddress = sect.get(SectionHeaderKey.VIRTUAL_ADDRESS);
      long sizeOfRawData = sect.get(SectionHeaderKey.SIZE_OF_RAW_DATA);

      // ORs the values of every characteristic the library reports into one mask.
      long combinedFlags = sect.getCharacteristics().stream()
          .mapToLong(SectionCharacteristic::getValue)
          .reduce(0, (acc, flag) -> acc | flag);

      // Clears the bits of the 32-byte alignment value before the equality test against
      // EXPECTED_FLAGS.
      long maskedFlags = combinedFlags & ~IMAGE_SCN_ALIGN_32BYTES;

      boolean matches = maskedFlags == EXPECTED_FLAGS;

      // Sections with no virtual address or no raw bytes are skipped. The first match is returned
      // as an absolute address so it can feed readData directly, and 0 means no section matched.
      if (virtualAddress != 0 && sizeOfRawData != 0 && matches) {
        return virtualAddress + imageBase();
      }
    }
        return 0;
  }
}
