/*
 * Checks how the Java hashes of a small ASM-built class respond to a package move, to member order
 * and to a code change. type builds variants of one class that differ by package, member order,
 * returned constant or class file version. digest runs each variant through a DefaultDigester
 * wrapping a JavaDigester and reduces every resulting matchable to the string form of its hashes,
 * so that two variants can be compared per hash type.
 */
package com.telralix.insight.scan.hash.internal;

import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.hash.IMatchable;

import java.io.ByteArrayInputStream;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Java hashes match a class across relocation and member order, and tell code changes from
 * signature changes.
 */
class JavaDigesterTest
{
  /**
   * The hash types asked of the digester on every call; a type missing from digest's result was
   * not produced for that input.
   */
  private static final Set<HashType> TYPES = EnumSet.of(HashType.CONTENT, HashType.BYTECODE, HashType.SIGNATURE,
      HashType.NOPKG_BYTECODE, HashType.NOPKG_SIGNATURE, HashType.METHOD);

  private final DefaultDigester digester = new DefaultDigester(new JavaDigester(), LoggerFactory.getLogger(getClass()));

  /** A class {@code name} referring to {@code helper}, with a method returning {@code constant}. */
  private static byte[] type(final int version, final String name, final String helper, final int constant,
                             final boolean fieldFirst)
  {
    final ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
    writer.visit(version, Opcodes.ACC_PUBLIC, name, null, "java/lang/Object", null);
    // Writing the field before or after the method changes the order of members in the class file,
    // and so its raw bytes, while the declarations stay the same.
    if (fieldFirst) {
      writer.visitField(Opcodes.ACC_PRIVATE, "helper", "L" + helper + ";", null, null).visitEnd();
    }
    final MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC, "value", "()I", null, null);
    method.visitCode();
    // BIPUSH takes a signed byte operand, so constants here must lie in -128..127; the tests use 1
    // and 2.
    method.visitIntInsn(Opcodes.BIPUSH, constant);
    method.visitInsn(Opcodes.IRETURN);
    method.visitMaxs(0, 0);
    method.visitEnd();
    if (!fieldFirst) {
      writer.visitField(Opcodes.ACC_PRIVATE, "helper", "L" + helper + ";", null, null).visitEnd();
    }
    writer.visitEnd();
    return writer.toByteArray();
  }

  private Map<HashType, String> digest(final byte[] bytes) throws Exception {
    final Map<HashType, String> hex = new java.util.EnumMap<>(HashType.class);
    for (final Map.Entry<HashType, IMatchable> entry
        : digester.digest(new ByteArrayInputStream(bytes), "Foo.class", TYPES).entrySet()) {
      hex.put(entry.getKey(), entry.getValue().getHashes().toString());
    }
    return hex;
  }

  @Test
  void relocatedClassMatchesOnlyWithoutPackages() throws Exception {
    final Map<HashType, String> original = digest(type(Opcodes.V1_8, "com/acme/Foo", "com/acme/Helper", 1, true));
    final Map<HashType, String> shaded = digest(type(Opcodes.V1_8, "shaded/acme/Foo", "shaded/acme/Helper", 1, true));

    // Moving Foo and Helper from com/acme to shaded/acme changes the full bytecode hash, while
    // both hashes without packages stay equal.
    assertNotEquals(original.get(HashType.BYTECODE), shaded.get(HashType.BYTECODE));
    assertEquals(original.get(HashType.NOPKG_BYTECODE), shaded.get(HashType.NOPKG_BYTECODE));
    assertEquals(original.get(HashType.NOPKG_SIGNATURE), shaded.get(HashType.NOPKG_SIGNATURE));
  }

  @Test
  void codeChangesBytecodeHashButNotSignatureHashAndMemberOrderChangesNeither() throws Exception {
    final Map<HashType, String> original = digest(type(Opcodes.V1_8, "com/acme/Foo", "com/acme/Helper", 1, true));
    final Map<HashType, String> reordered = digest(type(Opcodes.V1_8, "com/acme/Foo", "com/acme/Helper", 1, false));
    final Map<HashType, String> changed = digest(type(Opcodes.V1_8, "com/acme/Foo", "com/acme/Helper", 2, true));

    // Reordering alters the raw bytes and so the content hash, but not the bytecode hash. Changing
    // the returned constant from 1 to 2 changes the bytecode and method hashes and leaves the
    // signature hash equal.
    assertNotEquals(original.get(HashType.CONTENT), reordered.get(HashType.CONTENT));
    assertEquals(original.get(HashType.BYTECODE), reordered.get(HashType.BYTECODE));
    assertNotEquals(original.get(HashType.BYTECODE), changed.get(HashType.BYTECODE));
    assertEquals(original.get(HashType.SIGNATURE), changed.get(HashType.SIGNATURE));
    assertNotEquals(original.get(HashType.METHOD), changed.get(HashType.METHOD));
  }

  @Test
  void classNewerThanSupportedKeepsOnlyItsContentHash() throws Exception {
    final byte[] bytes = type(Opcodes.V17, "com/acme/Foo", "com/acme/Helper", 1, true);

    final Map<HashType, String> hashes = digest(bytes);

    // A Java 17 class still gets a content hash, in Workspace.sha1's shortened form inside
    // brackets, but no bytecode hash. Input that is not a class at all, here the single byte of
    // "x", also gets a content hash.
    assertEquals("[" + DigestUtils.sha1Hex(bytes).substring(0, 20) + "]", hashes.get(HashType.CONTENT));
    assertFalse(hashes.containsKey(HashType.BYTECODE));
    assertTrue(digest("x".getBytes()).containsKey(HashType.CONTENT));
  }
}
