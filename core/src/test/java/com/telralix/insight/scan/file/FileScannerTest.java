/*
 * Runs a real file scan and checks the XML it writes. `scan` builds a `Scan` whose configuration
 * comes from Properties, opens a gzip writer, runs `FileScanner` over targets relative to a
 * workspace, closes the scan and parses the file back into a DOM. The tests build jars, zips and
 * tars with `Workspace` helpers and look up the written items by relative path. The `scan` field
 * keeps the last `Scan` so its summary counts can be checked after the run.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.anon.Anonymizer;
import com.telralix.insight.scan.hash.internal.DefaultDigester;
import com.telralix.insight.scan.hash.internal.JavaDigester;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.io.ScanWriter;
import com.telralix.insight.scan.model.io.ScanWriterFactory;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import static com.telralix.insight.scan.file.Workspace.classBytes;
import static com.telralix.insight.scan.file.Workspace.entries;
import static com.telralix.insight.scan.file.Workspace.items;
import static com.telralix.insight.scan.file.Workspace.readScan;
import static com.telralix.insight.scan.file.Workspace.sha1;
import static com.telralix.insight.scan.file.Workspace.text;
import static com.telralix.insight.scan.file.Workspace.write;
import static com.telralix.insight.scan.file.Workspace.zip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules of the file scan: what the configuration leaves out or hides, and failures that are
 * counted while the scan goes on.
 */
class FileScannerTest
{
  private static final Logger log = LoggerFactory.getLogger(FileScannerTest.class);

  @TempDir
  Path dir;

  /**
   * Replaced on each call to `scan`; tests read its summary afterwards.
   */
  private Scan scan;

  private Element scan(final Path ws, final Properties properties, final String... targets) throws Exception {
    scan = new Scan();
    scan.setConfiguration(new ScanConfiguration(properties));
    final Path scanFile = dir.resolve("scan.xml.gz");
    // `openScan` must come before scanning and `closeScan` after it, and the writer is closed
    // before `readScan` reads the file.
    try (ScanWriter writer = new ScanWriterFactory(log).newWriter(scanFile.toFile())) {
      writer.openScan(scan);
      final File[] files = new File[targets.length];
      for (int i = 0; i < targets.length; i++) {
        files[i] = ws.resolve(targets[i]).toFile();
      }
      new FileScanner(new DefaultDigester(new JavaDigester(), log), new Anonymizer(), log)
          .scan(new FileScanRequest(new ScanSession(scan, writer), List.of(files)).setBasedir(ws.toFile()));
      writer.closeScan();
    }
    return readScan(scanFile);
  }

  @Test
  void excludesLeaveOutFoldersAndFilesAndProprietaryPackagesAreMarked() throws Exception {
    final Path ws = dir.resolve("ws");
    final byte[] foo = classBytes("com/acme/Foo", "name");
    write(ws, "lib/app.jar", zip(entries("com/acme/Foo.class", foo, "org/lib/Bar.class", classBytes("org/lib/Bar", "v"))));
    write(ws, "lib/app-sources.jar", zip(entries("com/acme/Foo.java", "class Foo {}")));
    write(ws, "build/tmp/copy.jar", zip(entries("x.txt", "x")));
    write(ws, "build/direct.jar", zip(entries("x.txt", "x")));
    final Properties properties = new Properties();
    properties.setProperty("fileExcludes", "**/*-sources.jar");
    properties.setProperty("dirExcludes", "build/");
    properties.setProperty("proprietaryPackages", "com.acme");

    // Both "build" and its jar are named directly and are still left out, and the sources jar is
    // dropped by its file pattern. Only lib/app.jar remains, with its entries listed before the
    // archive itself.
    final Map<String, Element> items = items(scan(ws, properties, "lib", "build", "build/tmp/copy.jar"));

    assertEquals(List.of("lib/app.jar/com/acme/Foo.class", "lib/app.jar/org/lib/Bar.class", "lib/app.jar"),
        List.copyOf(items.keySet()));
    assertEquals(sha1(foo), text(items.get("lib/app.jar/com/acme/Foo.class"), "sha1"));
    assertEquals("true", text(items.get("lib/app.jar/com/acme/Foo.class"), "proprietary"));
    // Only classes in the configured package get the proprietary mark; others have no such
    // element.
    assertNull(text(items.get("lib/app.jar/org/lib/Bar.class"), "proprietary"));
  }

  @Test
  void anonymizedScanHoldsTheHashOfEachPathInsteadOfThePath() throws Exception {
    final Path ws = dir.resolve("ws");
    write(ws, "app.jar", zip(entries("a.txt", "a")));
    final Properties properties = new Properties();
    properties.setProperty("anonymize", "true");

    final Element root = scan(ws, properties, "app.jar");

    assertFalse(Workspace.texts(root, "path").contains("app.jar"));
    // Each path is replaced by the first 20 hex digits of the sha1 of its relative path, where the
    // archive entry's path is app.jar/a.txt.
    assertEquals(List.of(DigestUtils.sha1Hex("app.jar").substring(0, 20), DigestUtils.sha1Hex("app.jar/a.txt").substring(0, 20)),
        Workspace.texts(root, "nameSha1"));
    assertEquals(List.of(Anonymizer.NO_PATH_REASON, Anonymizer.NO_PATH_REASON), Workspace.texts(root, "noPathReason"));
  }

  @Test
  void corruptArchiveIsCountedAsErrorAndTheScanGoesOn() throws Exception {
    final Path ws = dir.resolve("ws");
    write(ws, "broken.jar", "not a zip archive");
    write(ws, "good.zip", zip(entries("a.txt", "a")));

    final Map<String, Element> items = items(scan(ws, new Properties(), "broken.jar", "good.zip"));

    // The broken archive is still hashed as a file and marked with an error, and good.zip is
    // scanned afterwards.
    assertEquals("true", text(items.get("broken.jar"), "hasError"));
    assertEquals(sha1("not a zip archive".getBytes()), text(items.get("broken.jar"), "sha1"));
    assertTrue(items.containsKey("good.zip/a.txt"));
    assertEquals(1, scan.getSummary().getErrorCount());
    // One error and one archive: the broken file is not counted as an archive.
    assertEquals(1, scan.getSummary().getArchives());
  }

  @Test
  void savedImageLayersAreUnpackedAndWalked() throws Exception {
    final Path ws = dir.resolve("ws");
    final byte[] osRelease = "ID=alpine".getBytes();
    // The same gzip layer is laid out both as an unpacked image folder and inside `saved.tar.gz`,
    // and its manifest names it under `Layers`.
    final byte[] layer = Workspace.tarGz(entries("etc/os-release", osRelease));
    final String manifest = "[{\"Config\":\"blobs/sha256/cfg\",\"Layers\":[\"blobs/sha256/aaa\"]}]";
    write(ws, "images/app/blobs/sha256/aaa", layer);
    write(ws, "images/app/manifest.json", manifest);
    write(ws, "saved.tar.gz", Workspace.tarGz(entries("manifest.json", manifest, "blobs/sha256/aaa", layer)));

    final Map<String, Element> items = items(scan(ws, new Properties(), "images", "saved.tar.gz"));

    // The unpacked layer's files appear under `<blob>/layer.tar/`, although the blob is named
    // `aaa`.
    assertEquals(sha1(osRelease), text(items.get("images/app/blobs/sha256/aaa/layer.tar/etc/os-release"), "sha1"));
    assertEquals(sha1(osRelease), text(items.get("saved.tar.gz/blobs/sha256/aaa/layer.tar/etc/os-release"), "sha1"));
    assertTrue(items.containsKey("images/app/manifest.json"));
  }
}
