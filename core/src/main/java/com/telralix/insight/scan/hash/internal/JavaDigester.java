/*
 * Turns one class file into a map from each requested Java hash type to its digest. The stream is
 * read once into bytes, and the class is parsed lazily: a plain node for the package-qualified
 * types and a package-stripped relocation node for the no-package types, each built at most once
 * however many types ask for it. Each type then chooses an AsmClassNode digest, either one Hash
 * for the whole class or its declaration, or a list of per-member hashes for fields and methods.
 */
package com.telralix.insight.scan.hash.internal;

import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.hash.Hash;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.hash.IMatchable;
import com.telralix.insight.scan.hash.internal.asm.AsmClassFactory;
import com.telralix.insight.scan.hash.internal.asm.AsmClassNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Computes the Java hash types of a class file from its parsed structure, so that recompiled or
 * relocated copies of a class can be matched. Types other than the Java ones are ignored.
 */
public class JavaDigester
    implements Digester
{
  @Override
  public Map<HashType, IMatchable> digest(final InputStream is, final String name, final Set<HashType> hashTypes)
      throws IOException
  {
    // An EnumMap iterates in HashType declaration order, whatever order the requested set had.
    final Map<HashType, IMatchable> result = new EnumMap<>(HashType.class);
    // Reads the whole stream so that both parsers can work from the same bytes. The stream is read
    // even when the set is empty, and it is not closed here.
    final byte[] bytes = is.readAllBytes();
    AsmClassNode node = null;
    AsmClassNode relocationNode = null;
    for (final HashType type : hashTypes) {
      if (type == HashType.CONTENT) {
        continue;
      }
      final AsmClassNode classNode;
      if (type.isNoPackage()) {
        // Parsed only for the first no-package type; later no-package types reuse this node.
        relocationNode = relocationNode != null ? relocationNode
            : AsmClassFactory.newRelocationClassNode(bytes, 0, bytes.length);
        classNode = relocationNode;
      }
      else {
        node = node != null ? node : AsmClassFactory.newClassNode(bytes, 0, bytes.length);
        classNode = node;
      }
      switch (type) {
        case BYTECODE:
        case NOPKG_BYTECODE:
          // true keeps the method instructions in the class digest. SIGNATURE passes false, so
          // classes whose declarations agree hash alike even if their method bodies differ.
          result.put(type, classNode.digestClass(true));
          break;
        case SIGNATURE:
        case NOPKG_SIGNATURE:
          result.put(type, classNode.digestClass(false));
          break;
        case TYPE:
        case NOPKG_TYPE:
          result.put(type, classNode.digestType());
          break;
        case FIELD:
        case NOPKG_FIELD:
          result.put(type, matchable(classNode.digestFields()));
          break;
        case METHOD:
        case NOPKG_METHOD:
          result.put(type, matchable(classNode.digestMethods(true)));
          break;
        // Any other type that reaches here gets the per-method hashes without code.
        default:
          result.put(type, matchable(classNode.digestMethods(false)));
          break;
      }
    }
    return result;
  }

  private static IMatchable matchable(final List<Hash> hashes) {
    // The lambda serves as the IMatchable and returns the list it was given.
    return () -> hashes;
  }
}
