/*
 * Reads bytes of an ELF executable by virtual address and finds where its data region starts. The
 * constructor parses the headers once through jelf. readData maps an address to a file offset
 * through the program headers and reads it from a freshly opened channel. dataStart prefers the
 * .go.buildinfo section and falls back to a writable loadable segment.
 */
package com.telralix.insight.scan.container.image.vendor.neuvector.share.scan;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import net.fornwall.jelf.ElfFile;
import net.fornwall.jelf.ElfSection;
import net.fornwall.jelf.ElfSegment;

public class ElfExe implements Exe {

  private final File file;
  private final ElfFile elfFile;

  public ElfExe(File file) throws IOException {
    this.file = file;

    try(FileInputStream fis = new FileInputStream(file)) {
      elfFile = ElfFile.from(fis);
    }
  }

  @Override
  public void close() throws IOException {
    // Deletes the backing file when it still exists; readData reopens that file on every call, so
    // reading must finish before close.
    if (file != null && file.exists()){
      file.delete();
    }
  }

  @Override
  public byte[] readData(long addr, long size) throws IOException {

    List<ElfSegment> segments = new ArrayList<ElfSegment>();

    for(int i = 0; i < elfFile.e_phnum; i++) {
      ElfSegment segment = elfFile.getProgramHeader(i);
      segments.add(segment);
    }

    for(ElfSegment segment: segments) {
      // Picks the first program header whose file-backed range covers addr, in header order and of
      // any type; p_filesz bounds the range, so addresses past the file bytes count as unmapped.
      if (segment.p_vaddr <= addr && addr <= segment.p_vaddr + segment.p_filesz - 1) {
        // Example: p_vaddr 0x1000, p_filesz 0x200, addr 0x1100 and size 0x400 give 0x100 bytes to
        // the segment end, read from p_offset + 0x100.
        long n = segment.p_vaddr + segment.p_filesz - addr;
        if (n > size) {
          n = size;
        }
        long offset = segment.p_offset + (addr - segment.p_vaddr);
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
        byte[] data = new byte[(int) n];

        try (
            FileInputStream fileInputStream = new FileInputStream(file);
            FileChannel fileChannel = fileInputStream.getChannel();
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

    List<ElfSection> sections = new ArrayList<>();

    for(int i = 0; i < elfFile.e_shnum; i++) {
      ElfSection section = elfFile.getSection(i);
      sections.add(section);
    }
    for(ElfSection section: sections) {
      if ( ".go.buildinfo".equals(section.header.getName())) {
        return section.header.sh_addr;
      }
    }

    List<ElfSegment> segments = new ArrayList<>();

    for(int i = 0; i < elfFile.e_phnum; i++) {
      ElfSegment segment = elfFile.getProgramHeader(i);
      segments.add(segment);
    }

    // first loadable, writable, non-executable segment
    for(ElfSegment segment: segments) {
      if (segment.p_type == 1 && segment.isWriteable() && !segment.isExecutable()) {
        return segment.p_vaddr;
      }
    }

    return 0;
  }

}
