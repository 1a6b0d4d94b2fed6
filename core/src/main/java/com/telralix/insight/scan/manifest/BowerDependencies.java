/*
 * Holds Bower dependencies and converts them to and from a JSON object with a "dependencies" map
 * of name to version. A leading "=" on a version is stripped when reading and recorded in
 * hasEqual, so writing it back restores the same string.
 */
package com.telralix.insight.scan.manifest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

public final class BowerDependencies
{
  private static final String EQUAL_OPERATOR = "=";

  public final Set<BowerDependency> dependencies = new LinkedHashSet<>();

  public static class BowerDependenciesDeserializer
  {
    public BowerDependencies deserialize(final JsonElement json) {
      BowerDependencies bowerDependencies = new BowerDependencies();
      // A missing "dependencies" key yields an empty result; a non-object value or a non-string
      // version makes the Gson getAs calls throw.
      JsonElement dependencies = json.getAsJsonObject().get("dependencies");
      if (dependencies != null) {
        JsonObject jsonObject = dependencies.getAsJsonObject();
        for (String key : jsonObject.keySet()) {
          String version = jsonObject.get(key).getAsString();
          bowerDependencies.dependencies.add(
              new BowerDependency(key, version.startsWith(EQUAL_OPERATOR) ? version
                  .substring(EQUAL_OPERATOR.length()) : version, version
                  .startsWith(EQUAL_OPERATOR)));
        }
      }
      return bowerDependencies;
    }
  }

  public static class BowerDependenciesSerializer
  {
    /**
     * Always writes a "dependencies" object, even when it is empty; e.g. name "x" with version
     * "1.0" and hasEqual set is written as "=1.0".
     */
    public JsonElement serialize(final BowerDependencies bowerDependencies) {
      JsonObject jsonObject = new JsonObject();
      for (BowerDependency dependency : bowerDependencies.dependencies) {
        String version = dependency.hasEqual ? BowerDependencies.EQUAL_OPERATOR
            + dependency.version : dependency.version;
        jsonObject.addProperty(dependency.name, version);
      }
      JsonObject result = new JsonObject();
      result.add("dependencies", jsonObject);
      return result;
    }
  }
}
