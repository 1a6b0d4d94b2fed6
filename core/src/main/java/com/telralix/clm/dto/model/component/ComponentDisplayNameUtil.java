package com.telralix.clm.dto.model.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the display name of a component from its identifier: the namespace, the name and the
 * other coordinates as parts named by their coordinate, then the version as a part without a
 * field, all separated by " : ". For Maven the namespace is the groupId and the name the
 * artifactId. Empty coordinates are left out.
 */
public final class ComponentDisplayNameUtil
{
  private static final String SEPARATOR = " : ";

  private static final List<String> MAVEN_ORDER = Arrays.asList("groupId", "artifactId");

  private static final List<String> DEFAULT_ORDER = Arrays.asList("namespace", "name");

  private ComponentDisplayNameUtil() {
  }

  public static ComponentDisplayName fromIdentifier(final ComponentIdentifier componentIdentifier) {
    Map<String, String> coordinates = new TreeMap<>(componentIdentifier.getCoordinates());
    String version = coordinates.remove("version");
    List<String> fields = new ArrayList<>();
    for (String field : componentIdentifier.isMaven() ? MAVEN_ORDER : DEFAULT_ORDER) {
      if (coordinates.containsKey(field)) {
        fields.add(field);
      }
    }
    for (String field : coordinates.keySet()) {
      if (!fields.contains(field)) {
        fields.add(field);
      }
    }
    ComponentDisplayName displayName = new ComponentDisplayName();
    for (String field : fields) {
      addPart(displayName, field, coordinates.get(field));
    }
    addPart(displayName, null, version);
    return displayName;
  }

  private static void addPart(final ComponentDisplayName displayName, final String field, final String value) {
    if (value == null || value.isEmpty()) {
      return;
    }
    if (displayName.parts != null && !displayName.parts.isEmpty()) {
      displayName.add(SEPARATOR);
    }
    displayName.add(field, value);
  }
}
