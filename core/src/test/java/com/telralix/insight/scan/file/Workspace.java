/*
 * Builds test inputs in memory and on disk, and reads scan results back for assertions. classBytes
 * makes a small compiled class with ASM. entries turns alternating path and content arguments into
 * an ordered map, which zip and tarGz pack into archive bytes, and write puts any such bytes under
 * a folder. readScan parses a gzip-compressed XML scan file, after which items, text and texts
 * pick elements and their text out of the tree, and sha1 gives the shortened digest form that
 * scans record.
 */
package com.telralix.insight.scan.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.codec.digest.DigestUtils;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Test data: class files, archives and manifests written into a folder, and a scan file read back.
 */
public final class Workspace
{
  private Workspace() {
  }

  /** A Java 8 class with one field and one method. */
  public static byte[] classBytes(final String internalName, final String field) {
    // With COMPUTE_MAXS, ASM works out the stack and local sizes itself, so the zeros passed to
    // visitMaxs below are replaced.
    final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
    writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, internalName, null, "java/lang/Object", null);
    writer.visitField(Opcodes.ACC_PRIVATE, field, "Ljava/lang/String;", null, null).visitEnd();
    final var method = writer.visitMethod(Opcodes.ACC_PUBLIC, "get", "()Ljava/lang/String;", null, null);
    method.visitCode();
    // The body reads this.field: it loads this from slot 0, reads the String field and returns it.
    method.visitVarInsn(Opcodes.ALOAD, 0);
    method.visitFieldInsn(Opcodes.GETFIELD, internalName, field, "Ljava/lang/String;");
    method.visitInsn(Opcodes.ARETURN);
    method.visitMaxs(0, 0);
    method.visitEnd();
    writer.visitEnd();
    return writer.toByteArray();
  }

  public static byte[] zip(final Map<String, byte[]> entries) throws IOException {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (final Map.Entry<String, byte[]> entry : entries.entrySet()) {
        zip.putNextEntry(new ZipEntry(entry.getKey()));
        zip.write(entry.getValue());
        zip.closeEntry();
      }
    }
    // The array is taken only after the try block has closed the stream, because closing writes
    // the zip's central directory; read earlier, the bytes would not form a complete archive.
    return bytes.toByteArray();
  }

  public static byte[] tarGz(final Map<String, byte[]> entries) throws IOException {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
      for (final Map.Entry<String, byte[]> entry : entries.entrySet()) {
        final TarArchiveEntry tarEntry = new TarArchiveEntry(entry.getKey());
        // The tar header carries each entry's size ahead of its data, so the size is set from the
        // byte array before writing.
        tarEntry.setSize(entry.getValue().length);
        tar.putArchiveEntry(tarEntry);
        tar.write(entry.getValue());
        tar.closeArchiveEntry();
      }
    }
    return bytes.toByteArray();
  }

  public static Map<String, byte[]> entries(final Object... pathsAndBytes) {
    final Map<String, byte[]> entries = new LinkedHashMap<>();
    // Arguments alternate path and content, so entries("a.class", bytes, "b.txt", "hi") gives two
    // entries in that order, the second holding the UTF-8 bytes of "hi". An odd count fails on the
    // missing content, and a repeated path keeps its first position with the later content.
    for (int i = 0; i < pathsAndBytes.length; i += 2) {
      final Object value = pathsAndBytes[i + 1];
      entries.put((String) pathsAndBytes[i],
          value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value);
    }
    return entries;
  }

  public static Path write(final Path dir, final String path, final byte[] bytes) throws IOException {
    final Path file = dir.resolve(path);
    // Creates any missing folders of the target first; Files.write then creates or overwrites the
    // file.
    Files.createDirectories(file.getParent());
    return Files.write(file, bytes);
  }

  public static Path write(final Path dir, final String path, final String text) throws IOException {
    return write(dir, path, text.getBytes(StandardCharsets.UTF_8));
  }

  /** The truncated SHA-1 a scan records. */
  public static String sha1(final byte[] bytes) {
    // Keeps the first 20 of the 40 hex digits, that is, the first 10 bytes of the digest.
    return DigestUtils.sha1Hex(bytes).substring(0, 20);
  }

  public static Element readScan(final Path scanFile) throws Exception {
    try (InputStream is = new GZIPInputStream(Files.newInputStream(scanFile))) {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
    }
  }

  /** Every item (files, archives, projects) of a scan, nested ones included, by path. */
  public static Map<String, Element> items(final Element scan) {
    final Map<String, Element> items = new LinkedHashMap<>();
    for (final String tag : new String[] { "item", "archive", "project" }) {
      // getElementsByTagName searches all descendants in document order, which brings in nested
      // elements; tags are gathered in turn, so every item comes before any archive.
      final NodeList nodes = scan.getElementsByTagName(tag);
      for (int i = 0; i < nodes.getLength(); i++) {
        final Element item = (Element) nodes.item(i);
        // An element without a path child is keyed by its tag and its index within that tag, such
        // as "#archive0"; two elements with the same path keep only the later one.
        items.put(text(item, "path") != null ? text(item, "path") : "#" + tag + i, item);
      }
    }
    return items;
  }

  /** The text of a direct child element, or null. */
  public static String text(final Element element, final String child) {
    // Walks direct children only, unlike texts, which matches at any depth.
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && child.equals(node.getNodeName())) {
        return node.getTextContent();
      }
    }
    return null;
  }

  public static List<String> texts(final Element element, final String tag) {
    final List<String> texts = new ArrayList<>();
    final NodeList nodes = element.getElementsByTagName(tag);
    for (int i = 0; i < nodes.getLength(); i++) {
      texts.add(nodes.item(i).getTextContent());
    }
    return texts;
  }
}
