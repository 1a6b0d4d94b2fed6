/*
 * Holds one type annotation read through ASM (type reference, type path, descriptor, visibility
 * and the values inherited from AnnotationData) and feeds it into a ClassFileDigest. COMPARATOR
 * gives instances a deterministic order.
 */
package com.telralix.insight.scan.hash.internal.asm;

import java.util.Comparator;

import org.objectweb.asm.TypePath;

class TypeAnnotationData
    extends AnnotationData
{
  final static Comparator<TypeAnnotationData> COMPARATOR = new TypeAnnotationDataComparator();

  final int typeRef;

  final TypePath asm71TypePath;

  final org.objectweb.asm.TypePath typePath;

  final String descriptor;

  final boolean visible;

  TypeAnnotationData(final int typeRef, final org.objectweb.asm.TypePath typePath,
                     final String descriptor, final boolean visible)
  {
    this.typeRef = typeRef;
    this.asm71TypePath = null;
    this.typePath = typePath;
    this.descriptor = descriptor;
    this.visible = visible;
  }

  /**
   * Fields are written in a fixed order, so reordering these calls changes every resulting digest.
   */
  @Override
  public void digest(final ClassFileDigest digest) {
    digest.putInt(this.typeRef);
    digest.putTypePath(this.asm71TypePath);
    digest.putTypePath(this.typePath);
    digest.putString(this.descriptor);
    digest.putBoolean(this.visible);
    digest.putData(this.values);
  }
}
