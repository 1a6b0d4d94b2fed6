package com.telralix.insight.scan.hash.internal.asm;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.tree.ClassNode;

/**
 * A class node whose type names lose their package once read, so that a class relocated into
 * another package (shaded) digests like the original.
 */
class RelocationClassNode
    extends ClassNode
{
  private static final Remapper NO_PACKAGE = new Remapper()
  {
    @Override
    public String map(final String internalName) {
      return internalName.substring(internalName.lastIndexOf('/') + 1);
    }
  };

  RelocationClassNode() {
    super(Opcodes.ASM9);
  }

  /**
   * A copy of this node with every type name in declarations, descriptors and code without its
   * package.
   */
  ClassNode withoutPackages() {
    final ClassNode relocated = new ClassNode(Opcodes.ASM9);
    accept(new ClassRemapper(relocated, NO_PACKAGE));
    return relocated;
  }
}
