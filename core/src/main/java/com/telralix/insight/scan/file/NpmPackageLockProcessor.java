/*
 * Turns an npm dependency manifest into a filtered JSON dependency tree. process asks the injected
 * NpmManifestFileReader for JSON text, and the nested deserializer builds a tree of NpmDependency
 * nodes from its "dependencies" object. filterSensitiveContent then prunes nodes the FileVisitor
 * rejects, and the serializer writes the survivors back in the same nested shape. The deserializer
 * and serializer agree on that shape, so a reader such as PnpmLockFileReader can emit it and have
 * it read back here.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

public class NpmPackageLockProcessor
{
  private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

  private final FileVisitor fileVisitor;

  private final Logger log;

  private final NpmDependenciesDeserializer deserializer;

  private final NpmDependenciesSerializer serializer;

  private final NpmManifestFileReader npmManifestFileReader;

  public NpmPackageLockProcessor(final FileVisitor fileVisitor, final NpmManifestFileReader npmManifestFileReader) {
    this.fileVisitor = fileVisitor;
    // Uses the visitor's logger instead of creating its own.
    this.log = fileVisitor.log;
    this.npmManifestFileReader = npmManifestFileReader;

    this.deserializer = new NpmDependenciesDeserializer();
    this.serializer = new NpmDependenciesSerializer();
  }

  public String process(final TFile npmFile) {
    log.debug("Processing npm file: {}", npmFile.getAbsolutePath());
    try {
      // I/O failures from the reader arrive as IOException and are rethrown below as unchecked
      // exceptions.
      String json = npmManifestFileReader.read(npmFile);

      NpmDependencies npmDependencies = deserializer.deserialize(new JsonParser().parse(json));
      // An absent or empty top-level "dependencies" object yields an empty string, not an empty
      // JSON document.
      if (npmDependencies.dependencies == null || npmDependencies.dependencies.isEmpty()) {
        // file is empty
        return "";
      }

      // Filtering changes the tree in place before serialization, so rejected packages never reach
      // the output.
      filterSensitiveContent(npmDependencies.dependencies);

      JsonElement serializedDependencies = serializer.serialize(npmDependencies);

      return gson.toJson(serializedDependencies);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Walks the tree depth-first. A rejected node is removed through the iterator, which also drops
   * its whole subtree without visiting it, and only kept nodes have their children filtered.
   */
  private void filterSensitiveContent(final Set<NpmDependency> npmDependencies) {
    Iterator<NpmDependency> iterator = npmDependencies.iterator();
    while (iterator.hasNext()) {
      NpmDependency npmDependency = iterator.next();

      // If NPM dependency is restricted, remove it
      if (!fileVisitor.includeResourceName(npmDependency.packageId)) {
        log.debug("Not including npm dependency '{}'", npmDependency.packageId);
        iterator.remove();
      }
      else if (!npmDependency.dependencies.isEmpty()) {
        // Filter child npm dependency instance
        filterSensitiveContent(npmDependency.dependencies);
      }
    }
  }

  public static final class NpmDependencies
  {
    public Set<NpmDependency> dependencies = new LinkedHashSet<>();

    /**
     * Lists every node in the tree: the given level first, then each node's flattened subtree in
     * set order. For A{C{D}}, B{E} the result is A, B, C, D, E.
     */
    public static List<NpmDependency> getFlattenedDependencies(final Set<NpmDependency> dependencies) {
      List<NpmDependency> result = new ArrayList<>(dependencies);
      for (NpmDependency dependency : dependencies) {
        if (!dependency.dependencies.isEmpty()) {
          result.addAll(getFlattenedDependencies(dependency.dependencies));
        }
      }
      return result;
    }
  }

  public static final class NpmDependency
  {
    public final String packageId;

    public final String version;

    /**
     * Insertion-ordered, so children keep the order they had in the source JSON.
     */
    public final Set<NpmDependency> dependencies = new LinkedHashSet<>();

    public NpmDependency(final String packageId, final String version) {
      this.packageId = packageId;
      this.version = version;
    }

    @Override
    public String toString() {
      return packageId + ":" + version;
    }
  }

  public static class NpmDependenciesDeserializer
  {
    /**
     * Expects a JSON object at the root; a root without "dependencies" gives an empty set.
     */
    public NpmDependencies deserialize(final JsonElement json) {
      NpmDependencies npmDependencies = new NpmDependencies();

      // Extract any dependencies
      JsonElement dependenciesElement = json.getAsJsonObject().get("dependencies");
      if (dependenciesElement != null) {
        npmDependencies.dependencies = deserializeDependencies(dependenciesElement);
      }

      return npmDependencies;
    }

    private Set<NpmDependency> deserializeDependencies(final JsonElement dependenciesElement)
    {
      Set<NpmDependency> npmDependencies = new LinkedHashSet<>();
      JsonObject dependenciesObject = dependenciesElement.getAsJsonObject();
      for (String packageId : dependenciesObject.keySet()) {
        // Each key is a package id whose value must be an object with a version string; an entry
        // without "version" makes the call below throw.
        JsonObject packageObject = dependenciesObject.get(packageId).getAsJsonObject();

        // Ignore any dev dependencies
        if (packageObject.get("dev") != null && packageObject.get("dev").getAsBoolean()) {
          continue;
        }

        NpmDependency npmDependency = new NpmDependency(packageId, packageObject.get("version").getAsString());

        JsonElement childrenDependenciesElement = packageObject.get("dependencies");
        if (childrenDependenciesElement != null) {
          npmDependency.dependencies.addAll(deserializeDependencies(childrenDependenciesElement));
        }

        npmDependencies.add(npmDependency);
      }

      return npmDependencies;
    }
  }

  public static class NpmDependenciesSerializer
  {
    /**
     * Always returns an object with a "dependencies" member, empty when there is nothing to write,
     * which is the shape the deserializer reads.
     */
    public JsonElement serialize(final NpmDependencies src) {
      JsonObject packages = new JsonObject();

      if (src != null && !src.dependencies.isEmpty()) {
        for (NpmDependency npmDependency : src.dependencies) {
          addPackage(packages, npmDependency);
        }
      }

      // Add "dependencies" as top level field
      JsonObject result = new JsonObject();
      result.add("dependencies", packages);

      return result;
    }

    /**
     * Writes one package as packageId -> {version, dependencies}, recursing for children and
     * leaving out the nested "dependencies" key for leaves. Adding the same package id twice at
     * one level keeps the last one, since JsonObject.add replaces.
     */
    private void addPackage(final JsonObject packages, final NpmDependency npmDependency) {
      // Add npm dependency
      JsonObject packageObject = new JsonObject();
      packageObject.addProperty("version", npmDependency.version);

      // Add any children dependencies
      if (!npmDependency.dependencies.isEmpty()) {
        JsonObject childrenPackages = new JsonObject();
        for (NpmDependency childNpmDependency : npmDependency.dependencies) {
          addPackage(childrenPackages, childNpmDependency);
        }
        packageObject.add("dependencies", childrenPackages);
      }

      packages.add(npmDependency.packageId, packageObject);
    }
  }
}
