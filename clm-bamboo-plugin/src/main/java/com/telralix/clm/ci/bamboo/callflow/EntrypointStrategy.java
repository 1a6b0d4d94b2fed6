/*
 * Names an entry-point selection strategy; Type maps each CamelCase display name to its constant.
 */
package com.telralix.clm.ci.bamboo.callflow;

import java.util.HashMap;
import java.util.Map;

public interface EntrypointStrategy {

  String getName();

  enum Type {
    ACCESSIBLE_CONCRETE,
    ALL,
    CONCRETE,
    JAVA_MAIN,
    PUBLIC_CONCRETE;

    private static final Map<String, Type> STRING_TO_ENUM = new HashMap<>();

    static {
      STRING_TO_ENUM.put("AccessibleConcrete", ACCESSIBLE_CONCRETE);
      STRING_TO_ENUM.put("All", ALL);
      STRING_TO_ENUM.put("Concrete", CONCRETE);
      STRING_TO_ENUM.put("JavaMain", JAVA_MAIN);
      STRING_TO_ENUM.put("PublicConcrete", PUBLIC_CONCRETE);
    }

    /**
     * Lookup is exact and case-sensitive: "JavaMain" gives JAVA_MAIN, while "javaMain",
     * "JAVA_MAIN" or null give null.
     */
    public static Type fromString(final String name) {
      return STRING_TO_ENUM.getOrDefault(name, null);
    }
  }
}
