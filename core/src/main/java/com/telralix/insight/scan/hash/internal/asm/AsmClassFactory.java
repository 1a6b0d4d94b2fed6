/*
 * Parses class-file bytes into an AsmClassNode, reading the major version from the header first to
 * choose the read flags. There are two entry points: one fills a plain ClassNode and one fills a
 * RelocationClassNode. Both use the same version ranges: up to 53, 54 to 57, and 58 to 59. Any
 * class file above 59 is rejected. In every path a fresh node is created, a ClassReader fills it,
 * and the node is wrapped.
 */
package com.telralix.insight.scan.hash.internal.asm;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

/**
 * Parses class bytes with ASM; each range of class-file major versions keeps its own read flags,
 * and one ASM library reads them all.
 */
public class AsmClassFactory
{
  /**
   * These three flag values are passed unchanged to ClassReader.accept, one for each version
   * range. They are package-visible, so code in the same package can use them too.
   */
  static final int ASM_6_CLASS_READ_FLAGS = 393222;

  static final int ASM_7_1_CLASS_READ_FLAGS = 458758;

  static final int ASM_CLASS_READ_FLAGS = 589830;

  /**
   * Each threshold is an inclusive upper bound, because the dispatch compares with <=.
   */
  private static final int JAVA_9_MAJOR_VERSION = 53;
  private static final int JAVA_13_MAJOR_VERSION = 57;
  private static final int JAVA_SUPPORTED_MAJOR_VERSION = 59;

  private static final String UNSUPPORTED_JAVA_VERSION_ERROR_MESSAGE =
      "Hashing for Java 16 and beyond is not supported yet";

  /**
   * Example: header bytes 6 and 7 of 0x00 0x34 give major version 52, which takes the first
   * branch, while 58 falls through to the third.
   */
  public static AsmClassNode newClassNode(final byte[] classBytes, final int start, final int len) {
    // check which version of the ASM library must be used
    final int majorVersion = majorVersion(classBytes, start, len);

    // use the appropriate ASM library depending on the major java version
    if (majorVersion <= JAVA_9_MAJOR_VERSION) {
      // ASM 6 handles class files up to Java 9
      return newClassNodeForJava9minus(classBytes, start, len);
    } else if (majorVersion <= JAVA_13_MAJOR_VERSION) {
      // ASM 7.1 handles class files from Java 10 to 13
      return newClassNodeForJava10to13(classBytes, start, len);
    } else if (majorVersion <= JAVA_SUPPORTED_MAJOR_VERSION) {
      // ASM 9 handles class files of Java 14 and 15
      return newClassNodeForJava14plus(classBytes, start, len);
    } else {
      // Any major version above 59 ends here, for example 60; no node is built.
      throw new UnsupportedOperationException(UNSUPPORTED_JAVA_VERSION_ERROR_MESSAGE);
    }
  }

  private static AsmClassNode newClassNodeForJava9minus(final byte[] classBytes, final int start, final int len) {
    return anAsm60ClassNodeFrom(new ClassNode(), classBytes, start, len);
  }

  /**
   * The per-range helpers are package-visible, so a caller in this package can force a particular
   * read path without the version check.
   */
  static AsmClassNode newClassNodeForJava10to13(final byte[] classBytes, final int start, final int len) {
    return anAsm71ClassNodeFrom(new ClassNode(), classBytes, start, len);
  }

  static AsmClassNode newClassNodeForJava14plus(final byte[] classBytes, final int start, final int len) {
    return anAsm90ClassNodeFrom(new ClassNode(), classBytes, start, len);
  }

  /**
   * Uses the same version dispatch as newClassNode, but fills a RelocationClassNode instead of a
   * plain ClassNode.
   */
  public static AsmClassNode newRelocationClassNode(final byte[] classBytes, final int start, final int len) {
    final int majorVersion = majorVersion(classBytes, start, len);

    if (majorVersion <= JAVA_9_MAJOR_VERSION) {
      return newRelocationClassNodeForJava9minus(classBytes, start, len);
    } else if (majorVersion <= JAVA_13_MAJOR_VERSION) {
      return newRelocationClassNodeForJava10to13(classBytes, start, len);
    } else if (majorVersion <= JAVA_SUPPORTED_MAJOR_VERSION) {
      return newRelocationClassNodeForJava14plus(classBytes, start, len);
    } else {
      throw new UnsupportedOperationException(UNSUPPORTED_JAVA_VERSION_ERROR_MESSAGE);
    }
  }

  static AsmClassNode newRelocationClassNodeForJava14plus(final byte[] classBytes, final int start, final int len) {
    return anAsm90ClassNodeFrom(new RelocationClassNode(), classBytes, start, len);
  }

  static AsmClassNode newRelocationClassNodeForJava10to13(final byte[] classBytes, final int start, final int len) {
    return anAsm71ClassNodeFrom(new RelocationClassNode(), classBytes, start, len);
  }

  private static AsmClassNode newRelocationClassNodeForJava9minus(final byte[] classBytes, final int start, final int len) {
    return anAsm60ClassNodeFrom(new RelocationClassNode(), classBytes, start, len);
  }

  /**
   * The major version of a class file is stored in bytes 6 and 7, after the magic word and the minor version.
   */
  private static int majorVersion(final byte[] classBytes, final int start, final int len) {
    // The first eight bytes hold the magic number and the minor and major versions, so inputs of 8
    // bytes or fewer are rejected. Masking with 0xFF stops sign extension, so 0x00 0x3B gives (0
    // << 8) | 59 = 59.
    if (len > 8) {
      return ((classBytes[start + 6] & 0xFF) << 8) | (classBytes[start + 7] & 0xFF);
    }

    throw new IllegalArgumentException("Invalid class file");
  }

  private static AsmClassNode anAsm60ClassNodeFrom(final ClassNode classNode, final byte[] classBytes, final int start, final int len) {

    // The reader sees only the window from start to start + len of the array, so a class can be
    // parsed from inside a larger buffer.
    final ClassReader classReader = new ClassReader(classBytes, start, len);
    // accept walks the whole class and records its contents into classNode before it is wrapped.
    classReader.accept(classNode, ASM_6_CLASS_READ_FLAGS);

    return new AsmClassNode(classNode);
  }

  private static AsmClassNode anAsm71ClassNodeFrom(final ClassNode classNode,
                                                   final byte[] classBytes, final int start, final int len) {

    final ClassReader classReader = new ClassReader(classBytes, start, len);
    classReader.accept(classNode, ASM_7_1_CLASS_READ_FLAGS);

    return new AsmClassNode(classNode);
  }

  private static AsmClassNode anAsm90ClassNodeFrom(final ClassNode classNode, final byte[] classBytes, final int start, final int len) {
    final ClassReader classReader = new ClassReader(classBytes, start, len);
    classReader.accept(classNode, ASM_CLASS_READ_FLAGS);

    return new AsmClassNode(classNode);
  }
}
