/*
 * Builds one SHA-1 from a stream of tagged values. Every int, boolean and string carries a tag
 * byte, each string also carries its length, and each list carries its count, so the hashed bytes
 * split back into values in only one way. Annotation lists are sorted before they are written,
 * while instructions are written in method order, with jump targets written as list positions.
 * Callers write their values and then call toHash once.
 */
package com.telralix.insight.scan.hash.internal.asm;

import com.telralix.insight.scan.hash.Hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.objectweb.asm.Handle;
import org.objectweb.asm.TypePath;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeAnnotationNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * A SHA-1 over the parts of a class file. Every value is written with a tag and its length, so
 * different sequences of values never give the same input. Debug data (lines, local names) is
 * never part of it.
 */
class ClassFileDigest
{
  /**
   * Orders by descriptor only, with null first. Annotations that share a descriptor keep their
   * class-file order because List.sort is stable.
   */
  private static final Comparator<AnnotationNode> ANNOTATIONS =
      (a1, a2) -> DataDigestUtils.compareStrings(a1.desc, a2.desc);

  /**
   * Each instance has its own MessageDigest, and every put call feeds it.
   */
  private final MessageDigest digest = DigestUtils.getSha1Digest();

  void putInt(final int value) {
    digest.update((byte) 'I');
    digest.update(new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value });
  }

  void putBoolean(final boolean value) {
    digest.update((byte) (value ? 'T' : 'F'));
  }

  void putString(final String value) {
    if (value == null) {
      // N alone stands for null, which keeps null apart from the empty string, since the empty
      // string writes S and then a zero length.
      digest.update((byte) 'N');
      return;
    }
    final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    digest.update((byte) 'S');
    // The length is the UTF-8 byte count, not the char count: "é" is written with length 2.
    putInt(bytes.length);
    digest.update(bytes);
  }

  void putStrings(final List<String> values) {
    // A null list writes the same count 0 as an empty list, so the two digest identically.
    putInt(values == null ? 0 : values.size());
    if (values != null) {
      values.forEach(this::putString);
    }
  }

  void putTypePath(final TypePath typePath) {
    // Writes the path's string form, or the null tag when there is no path.
    putString(typePath == null ? null : typePath.toString());
  }

  /**
   * Annotation values: constants, enum pairs, types, nested annotations and arrays.
   */
  void putData(final List<Object> values) {
    putInt(values == null ? 0 : values.size());
    if (values != null) {
      for (final Object value : values) {
        putValue(value);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void putValue(final Object value) {
    if (value instanceof AnnotationNode) {
      // A nested annotation writes its descriptor and then its own values through putData.
      putString(((AnnotationNode) value).desc);
      putData(((AnnotationNode) value).values);
    }
    else if (value instanceof List) {
      // Array values recurse, and each element is tagged again.
      putData((List<Object>) value);
    }
    else if (value instanceof String[]) {
      // ASM gives an enum value as a two-string array of descriptor and constant name, which is
      // written as a counted string list.
      putStrings(List.of((String[]) value));
    }
    else {
      // Prefixing the class name keeps constants that print alike apart: Integer 5 gives
      // "Integer:5", while Long 5 gives "Long:5".
      putString(value == null ? null : value.getClass().getSimpleName() + ':' + value);
    }
  }

  /**
   * Annotations are put in descriptor order, so their order in the class file does not count.
   */
  void putAnnotations(final List<AnnotationNode> annotations, final boolean visible) {
    final List<AnnotationNode> sorted = new ArrayList<>(annotations == null ? List.of() : annotations);
    sorted.sort(ANNOTATIONS);
    putInt(sorted.size());
    for (final AnnotationNode annotation : sorted) {
      putString(annotation.desc);
      // The visible flag separates runtime-visible annotations from invisible ones with the same
      // descriptor.
      putBoolean(visible);
      putData(annotation.values);
    }
  }

  void putTypeAnnotations(final List<TypeAnnotationNode> annotations, final boolean visible) {
    final List<TypeAnnotationData> sorted = new ArrayList<>();
    if (annotations != null) {
      for (final TypeAnnotationNode annotation : annotations) {
        final TypeAnnotationData data =
            new TypeAnnotationData(annotation.typeRef, annotation.typePath, annotation.desc, visible);
        // The values go onto the AnnotationData field, so that digest can write them along with
        // the rest.
        data.values = annotation.values;
        sorted.add(data);
      }
    }
    // TypeAnnotationData.COMPARATOR sets the order, and each entry then writes itself into this
    // digest.
    sorted.sort(TypeAnnotationData.COMPARATOR);
    putInt(sorted.size());
    for (final TypeAnnotationData data : sorted) {
      data.digest(this);
    }
  }

  /**
   * The instructions with their operands; jump targets are put as instruction indexes.
   */
  void putCode(final InsnList instructions, final List<TryCatchBlockNode> tryCatchBlocks) {
    putInt(instructions.size());
    for (final AbstractInsnNode insn : instructions) {
      // ASM's pseudo-nodes (labels, line numbers, frames) report opcode -1 and are skipped, so
      // only real instructions and their operands are written.
      if (insn.getOpcode() < 0) {
        continue;
      }
      // The opcode is written first, followed by the operands of its node kind. Node kinds not
      // matched below write only the opcode.
      putInt(insn.getOpcode());
      if (insn instanceof IntInsnNode) {
        putInt(((IntInsnNode) insn).operand);
      }
      else if (insn instanceof VarInsnNode) {
        putInt(((VarInsnNode) insn).var);
      }
      else if (insn instanceof TypeInsnNode) {
        putString(((TypeInsnNode) insn).desc);
      }
      else if (insn instanceof FieldInsnNode) {
        final FieldInsnNode field = (FieldInsnNode) insn;
        putString(field.owner);
        putString(field.name);
        putString(field.desc);
      }
      else if (insn instanceof MethodInsnNode) {
        final MethodInsnNode method = (MethodInsnNode) insn;
        putString(method.owner);
        putString(method.name);
        putString(method.desc);
      }
      else if (insn instanceof InvokeDynamicInsnNode) {
        final InvokeDynamicInsnNode indy = (InvokeDynamicInsnNode) insn;
        putString(indy.name);
        putString(indy.desc);
        putHandle(indy.bsm);
      }
      else if (insn instanceof JumpInsnNode) {
        // A jump target is written as the label's position in the list, so the same jump hashes
        // alike however the method's labels are allocated.
        putLabel(instructions, ((JumpInsnNode) insn).label);
      }
      else if (insn instanceof LdcInsnNode) {
        putValue(((LdcInsnNode) insn).cst);
      }
      else if (insn instanceof IincInsnNode) {
        putInt(((IincInsnNode) insn).var);
        putInt(((IincInsnNode) insn).incr);
      }
      else if (insn instanceof TableSwitchInsnNode) {
        final TableSwitchInsnNode table = (TableSwitchInsnNode) insn;
        putInt(table.min);
        putInt(table.max);
        putLabel(instructions, table.dflt);
        table.labels.forEach(label -> putLabel(instructions, label));
      }
      else if (insn instanceof LookupSwitchInsnNode) {
        final LookupSwitchInsnNode lookup = (LookupSwitchInsnNode) insn;
        // Every key is written first, then the default target and the case targets.
        lookup.keys.forEach(this::putInt);
        putLabel(instructions, lookup.dflt);
        lookup.labels.forEach(label -> putLabel(instructions, label));
      }
      else if (insn instanceof MultiANewArrayInsnNode) {
        putString(((MultiANewArrayInsnNode) insn).desc);
        putInt(((MultiANewArrayInsnNode) insn).dims);
      }
    }
    // After the instructions, each try-catch range and its handler are written as list positions,
    // along with the caught type, which ASM leaves null for a catch-all.
    for (final TryCatchBlockNode block : tryCatchBlocks) {
      putLabel(instructions, block.start);
      putLabel(instructions, block.end);
      putLabel(instructions, block.handler);
      putString(block.type);
    }
  }

  private void putLabel(final InsnList instructions, final LabelNode label) {
    // indexOf gives the label's position in the instruction list, with pseudo-nodes counted.
    putInt(instructions.indexOf(label));
  }

  private void putHandle(final Handle handle) {
    putInt(handle.getTag());
    putString(handle.getOwner());
    putString(handle.getName());
    putString(handle.getDesc());
  }

  Hash toHash() {
    // MessageDigest.digest completes the hash and resets its state, so a second call would hash
    // only what was written after the first.
    return new Hash(digest.digest());
  }
}
