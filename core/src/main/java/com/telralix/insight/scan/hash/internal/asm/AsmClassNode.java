/*
 * Digests one parsed class, either as a whole or part by part, feeding its declaration, fields and
 * methods into a fresh ClassFileDigest for each hash. A relocation node is first replaced by a
 * copy with its packages removed, so every digest of it sees simple class names. Member lists are
 * sorted into copies before hashing, which leaves the ASM node untouched.
 */
package com.telralix.insight.scan.hash.internal.asm;

import com.telralix.insight.scan.hash.Hash;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * A parsed class and the digests of its parts. Fields and methods are taken in name and
 * descriptor order, so reordering the members of a class does not change its digests.
 */
public class AsmClassNode
{
  /**
   * Fields that share a name but differ in type are ordered by their descriptor.
   */
  private static final Comparator<FieldNode> FIELDS =
      Comparator.comparing((FieldNode f) -> f.name).thenComparing(f -> f.desc);

  /**
   * Overloads such as m(I)V and m(J)V are ordered by descriptor, so they sort the same way
   * whatever order they appear in.
   */
  private static final Comparator<MethodNode> METHODS =
      Comparator.comparing((MethodNode m) -> m.name).thenComparing(m -> m.desc);

  private final ClassNode classNode;

  AsmClassNode(final ClassNode classNode) {
    // The swap happens once here, so every digest of this node uses the package-free copy.
    this.classNode = classNode instanceof RelocationClassNode
        ? ((RelocationClassNode) classNode).withoutPackages() : classNode;
  }


  /**
   * The whole class: its declaration, fields and methods, with the method code or without it (the
   * signature digest).
   */
  public Hash digestClass(final boolean withCode) {
    final ClassFileDigest digest = new ClassFileDigest();
    putType(digest);
    final List<FieldNode> fields = sorted(classNode.fields, FIELDS);
    // A count before each list marks where the fields end and the methods begin, so field bytes
    // cannot run into method bytes.
    digest.putInt(fields.size());
    fields.forEach(field -> putField(digest, field));
    final List<MethodNode> methods = sorted(classNode.methods, METHODS);
    digest.putInt(methods.size());
    methods.forEach(method -> putMethod(digest, method, withCode));
    return digest.toHash();
  }

  public Hash digestType() {
    final ClassFileDigest digest = new ClassFileDigest();
    putType(digest);
    return digest.toHash();
  }

  public List<Hash> digestFields() {
    final List<Hash> hashes = new ArrayList<>();
    for (final FieldNode field : sorted(classNode.fields, FIELDS)) {
      final ClassFileDigest digest = new ClassFileDigest();
      putField(digest, field);
      hashes.add(digest.toHash());
    }
    return hashes;
  }

  public List<Hash> digestMethods(final boolean withCode) {
    final List<Hash> hashes = new ArrayList<>();
    for (final MethodNode method : sorted(classNode.methods, METHODS)) {
      final ClassFileDigest digest = new ClassFileDigest();
      putMethod(digest, method, withCode);
      hashes.add(digest.toHash());
    }
    return hashes;
  }

  private void putType(final ClassFileDigest digest) {
    digest.putInt(classNode.access);
    digest.putString(classNode.name);
    digest.putString(classNode.signature);
    digest.putString(classNode.superName);
    // Sorted, so "implements A, B" and "implements B, A" digest alike.
    digest.putStrings(sorted(classNode.interfaces, Comparator.naturalOrder()));
    digest.putAnnotations(classNode.visibleAnnotations, true);
    digest.putAnnotations(classNode.invisibleAnnotations, false);
    digest.putTypeAnnotations(classNode.visibleTypeAnnotations, true);
    digest.putTypeAnnotations(classNode.invisibleTypeAnnotations, false);
  }

  private static void putField(final ClassFileDigest digest, final FieldNode field) {
    digest.putInt(field.access);
    digest.putString(field.name);
    digest.putString(field.desc);
    digest.putString(field.signature);
    // Writes the field's constant initial value as text if it has one; without one, null writes
    // the null tag.
    digest.putString(field.value == null ? null : field.value.toString());
    digest.putAnnotations(field.visibleAnnotations, true);
    digest.putAnnotations(field.invisibleAnnotations, false);
  }

  private static void putMethod(final ClassFileDigest digest, final MethodNode method, final boolean withCode) {
    digest.putInt(method.access);
    digest.putString(method.name);
    digest.putString(method.desc);
    digest.putString(method.signature);
    // Thrown types are written in declared order, unsorted.
    digest.putStrings(method.exceptions);
    digest.putAnnotations(method.visibleAnnotations, true);
    digest.putAnnotations(method.invisibleAnnotations, false);
    // Without code, two methods whose declarations agree hash alike whatever their bodies contain.
    if (withCode) {
      digest.putCode(method.instructions, method.tryCatchBlocks);
    }
  }

  private static <T> List<T> sorted(final List<T> list, final Comparator<? super T> order) {
    // Null lists become empty, and sorting a copy keeps the ASM node's own list order.
    final List<T> copy = new ArrayList<>(list == null ? List.of() : list);
    copy.sort(order);
    return copy;
  }
}
