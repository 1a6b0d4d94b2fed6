/*
 * Checks that `RpmDB` reads the same package from all three rpm database formats. `buildSqlite`
 * takes the database `ContainerFixtures` built with rpm and copies its single header blob from the
 * Packages table. `database` returns that SQLite file as is, or places the blob into a BerkeleyDB
 * file (through db5.3_load) or an NDB file (written by `ndb`). `listsPackages` reads each format
 * through `RpmDB` and through `ScanUtils.getRpmPackages`. `corruptDatabases` damages copies so
 * that listing throws, and checks that a file of zeros opens as null.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg;

import com.telralix.insight.scan.container.image.ContainerFixtures;
import com.telralix.insight.scan.container.image.vendor.originator.share.scan.ScanUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The rpm database of one package (hello-2:1.2.3-4.noarch) in the three formats: SQLite as rpm
 * writes it, BerkeleyDB hash loaded with db5.3_load from the same header, NDB written here.
 */
class RpmDBTest {
  @TempDir
  static Path dir;
  static Path sqlite;
  static byte[] header;

  @BeforeAll
  static void buildSqlite() throws Exception {
    sqlite = ContainerFixtures.rpmSqlite();
    try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + sqlite);
         Statement st = c.createStatement();
         ResultSet rs = st.executeQuery("SELECT blob FROM Packages")) {
      // Only the first row is read; the database holds the one package.
      rs.next();
      header = rs.getBytes(1);
    }
  }

  /**
   * Each call to "bdb" or "ndb" rewrites the same file in the shared folder; any other string also
   * gives NDB.
   */
  static Path database(String format) throws Exception {
    switch (format) {
      case "sqlite":
        return sqlite;
      case "bdb":
        return bdb(header, dir.resolve("Packages"));
      default:
        return ndb(header, 1, dir.resolve("Packages.db"));
    }
  }

  @ParameterizedTest
  @ValueSource(strings = {"sqlite", "bdb", "ndb"})
  void listsPackages(String format) throws Exception {
    Path db = database(format);
    try (RpmDB rpmdb = RpmDB.open(db.toString())) {
      List<PackageGo.PackageInfo> pkgs = rpmdb.listPackages();
      assertEquals(1, pkgs.size());
      PackageGo.PackageInfo hello = rpmdb.getPackage("hello");
      assertEquals("1.2.3", hello.version);
      assertEquals("4", hello.release);
      assertEquals(2, hello.epochNum());
      assertEquals("noarch", hello.arch);
      assertEquals("MIT", hello.license);
      // An unknown name throws rather than returning null.
      assertThrows(Exception.class, () -> rpmdb.getPackage("absent"));
    }
    String json = new String(ScanUtils.getRpmPackages(db.toString(), "", dir), StandardCharsets.UTF_8);
    // The JSON holds name, epoch, version and release only, and epoch is a number.
    assertEquals("[{\"name\":\"hello\",\"epoch\":2,\"version\":\"1.2.3\",\"release\":\"4\"}]", json);
  }

  @Test
  void corruptDatabases() throws Exception {
    // An NDB slot pointing at a blob of another package.
    Path ndb = ndb(header, 7, dir.resolve("corrupt-ndb"));
    byte[] bytes = Files.readAllBytes(ndb);
    // Slots end at offset 4096, where the blob begins; its second int is its package index. It was
    // written as 7 and becomes 8 here, while the slot still points to 7.
    ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(4096 + 4, 8);
    Files.write(ndb, bytes);
    try (RpmDB rpmdb = RpmDB.open(ndb.toString())) {
      assertThrows(Exception.class, rpmdb::listPackages);
    }

    // A BerkeleyDB whose overflow pages are cut off.
    Path bdb = bdb(header, dir.resolve("corrupt-bdb"));
    byte[] whole = Files.readAllBytes(bdb);
    // Page 0 is skipped; every later 512-byte page whose byte at offset 25 is 7 gets 5 there.
    for (int page = 1; page * 512 < whole.length; page++) {
      if (whole[page * 512 + 25] == 7) {
        whole[page * 512 + 25] = 5;
      }
    }
    Files.write(bdb, whole);
    try (RpmDB rpmdb = RpmDB.open(bdb.toString())) {
      assertThrows(Exception.class, rpmdb::listPackages);
    }

    // A header blob whose data length disagrees with its entries.
    byte[] badHeader = header.clone();
    // The header is read as big-endian, so the int at offset 4 is raised by 4, for example 1000 to
    // 1004.
    ByteBuffer.wrap(badHeader).putInt(4, ByteBuffer.wrap(header).getInt(4) + 4);
    try (RpmDB rpmdb = RpmDB.open(ndb(badHeader, 1, dir.resolve("bad-header")).toString())) {
      assertThrows(Exception.class, rpmdb::listPackages);
    }

    // Not a database at all.
    Path junk = Files.write(dir.resolve("junk"), new byte[4096]);
    // A file that is not a database opens as null and gives null packages, without throwing.
    assertNull(RpmDB.open(junk.toString()));
    assertNull(ScanUtils.getRpmPackages(junk.toString(), "", dir));
  }

  /**
   * A BerkeleyDB hash database of 512-byte pages holding the header under key 1, as db5.3_load
   * builds it.
   */
  static Path bdb(byte[] header, Path out) throws Exception {
    // db5.3_load's input: header lines, then the key and the value as hex lines, each starting
    // with a space; key `01000000` is the number 1 in little-endian.
    StringBuilder sb = new StringBuilder("VERSION=3\nformat=bytevalue\ntype=hash\ndb_pagesize=512\nHEADER=END\n 01000000\n ");
    for (byte b : header) {
      sb.append(String.format("%02x", b));
    }
    sb.append("\nDATA=END\n");
    Path dump = Files.writeString(out.resolveSibling(out.getFileName() + ".dump"), sb);
    // Removed first so a rerun never loads into an earlier file at the same path.
    Files.deleteIfExists(out);
    ContainerFixtures.run(out.getParent(), Map.of(), "db5.3_load", "-f", dump.toString(), out.toString());
    return out;
  }

  /**
   * An NDB file: a 32-byte header and one page of slots (the first one used), then the blob at
   * block 256.
   */
  static Path ndb(byte[] header, int pkgIndex, Path out) throws Exception {
    int blobStart = 4096;
    // Size is the 4096-byte page plus a 16-byte blob header plus the blob rounded up to 16; a
    // 1000-byte header gives 4096 + 16 + 1008 = 5120 bytes.
    ByteBuffer buf = ByteBuffer.allocate(blobStart + 16 + (header.length + 15) / 16 * 16).order(ByteOrder.LITTLE_ENDIAN);
    buf.putInt(1349349458).putInt(0).putInt(1).putInt(1).putInt(0).putInt(0).putInt(0).putInt(0);
    // 32 bytes of header plus 254 slots of 16 bytes fill exactly 4096. Only the first slot is
    // filled, with the index, the start block 4096/16 = 256 and the block count: 1 + 63 = 64 for a
    // 1000-byte header, which counts the blob header's own block.
    for (int i = 0; i < 256 - 2; i++) {
      buf.putInt(1953459283);
      buf.putInt(i == 0 ? pkgIndex : 0);
      buf.putInt(i == 0 ? blobStart / 16 : 0);
      buf.putInt(i == 0 ? 1 + (header.length + 15) / 16 : 0);
    }
    buf.position(blobStart);
    // The blob header repeats the package index, which is the field `corruptDatabases` changes.
    buf.putInt(1398959170).putInt(pkgIndex).putInt(0).putInt(header.length).put(header);
    return Files.write(out, buf.array());
  }
}
