package com.telralix.insight.scan.hash.internal.asm;

import java.util.List;

/**
 * An annotation taken from a class for digesting; values are the name/value pairs as ASM gives
 * them.
 */
abstract class AnnotationData
{
  List<Object> values;

  abstract void digest(ClassFileDigest digest);
}
