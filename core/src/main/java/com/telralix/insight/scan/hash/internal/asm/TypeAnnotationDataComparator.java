/*
 * Orders type annotations by visibility, then descriptor, then typeRef, then type path.
 * Boolean.compare puts invisible (false) before visible (true).
 */
package com.telralix.insight.scan.hash.internal.asm;

import java.util.Comparator;

@DuplicatesAllowed
class TypeAnnotationDataComparator
    implements Comparator<TypeAnnotationData>
{
  @Override
  public int compare(final TypeAnnotationData ta1, final TypeAnnotationData ta2) {
    int result = Boolean.compare(ta1.visible, ta2.visible);
    if (result == 0) {
      result = DataDigestUtils.compareStrings(ta1.descriptor, ta2.descriptor);
      if (result == 0) {
        result = Integer.compare(ta1.typeRef, ta2.typeRef);
        if (result == 0) {
          // Falls back to typePath only when neither side has asm71TypePath set; otherwise
          // asm71TypePath is compared, even if one side is null.
          if (ta1.asm71TypePath == null && ta2.asm71TypePath == null) {
            result = DataDigestUtils.compareTypePaths(ta1.typePath, ta2.typePath);
          }
          else {
            result = DataDigestUtils.compareTypePaths(ta1.asm71TypePath, ta2.asm71TypePath);
          }
        }
      }
    }
    return result;
  }
}
