package com.telralix.insight.scan.file;

import com.github.packageurl.MalformedPackageURLException;
import com.github.packageurl.PackageURLBuilder;
import com.telralix.insight.scan.manifest.NpmDependencies;
import com.telralix.insight.scan.manifest.NpmDependency;
import com.telralix.insight.scan.model.ItemContentType;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Processes the content of npm-style lock files read by the supplied reader.
 */
public class NpmPackageLockProcessor {

  private final FileVisitor fileVisitor;
  private final NpmManifestFileReader npmManifestFileReader;
  private final Logger log;
  private final NpmDependencies.NpmDependenciesCyloneDxBomSerializer serializer;

  public NpmPackageLockProcessor(FileVisitor fileVisitor, NpmManifestFileReader npmManifestFileReader) {
    this.fileVisitor = fileVisitor;
    log = fileVisitor.log;
    this.npmManifestFileReader = npmManifestFileReader;
    this.serializer = new NpmDependencies.NpmDependenciesCyloneDxBomSerializer();
  }

  /**
   * Returns the serialized content of the lock file together with the derived module scan request.
   * @param file the file containing the manifest content.
   */
  public ManifestProcessResult process(TFile file) {
    log.debug("Processing npm file: {}", file.getAbsolutePath());
    ManifestProcessResult result = new ManifestProcessResult();

    NpmDependencies npmDependencies = npmManifestFileReader.read(file, fileVisitor);

    // A null reader result or an empty dependency set returns a result with neither content nor a
    // scan request.
    if (npmDependencies != null && npmDependencies.dependencies != null && !npmDependencies.dependencies.isEmpty()) {
      // Remove cyclic dependencies
      NpmDependencies.filterCylicDependencies(npmDependencies);

      // Filter dependencies which are not intended to be processed
      Map<String, Boolean> includeCache = new HashMap<>();
      Set<String> cleanTrees = new HashSet<>();
      // Filtering runs before serialization and graph building, so excluded packages appear in
      // neither.
      filterSensitiveContent(npmDependencies.dependencies, includeCache, cleanTrees);

      result.content = serializer.serialize(npmDependencies);
      result.moduleScanRequest = deriveDependencyGraph(npmDependencies, file);
    }

    return result;
  }

  /**
   * Get the npm dependency graph, within npmDependencies, and convert it to a ModuleScanRequest. This does this by calling
   * JavascriptPackageJsonProcessor to parse the package.json file in the directory containing the npm lock file (if one
   * exists) in order to determine which dependencies are direct and which are transitive.
   *
   * @param npmDependencies npm lock file dependencies
   * @param file lock file
   * @return null if the root name or version is blank or there is no sibling package.json file containing dependencies.
   */
  private ModuleScanRequest deriveDependencyGraph(NpmDependencies npmDependencies, TFile file) {
    ModuleScanRequest scanRequest = new ModuleScanRequest(fileVisitor.getScanSession());
    scanRequest.setBasedir(file.getParentFile());

    // Find the package.json in the same directory as the lock file
    JavascriptScannerResult packageJsonContents = new JavascriptPackageJsonProcessor().readPackageJsonGivenSibling(file, fileVisitor.shouldScanFile());
    boolean scanDevAndOptDependencies = NpmManifestFileReader.shouldScanDevAndOptDependencies(fileVisitor);
    Map<String, String> directDependencies = NpmManifestFileReader.getDirectDependencies(packageJsonContents, scanDevAndOptDependencies);

    // Without a root name and version, or without direct dependencies from package.json, no graph can be built.
    if (StringUtils.isAnyBlank(npmDependencies.name, npmDependencies.version)
      || directDependencies == null || directDependencies.isEmpty()) {
      return null;
    }


    // Add the root package purl to the scanRequest
    String purl = getPurl(npmDependencies.name, npmDependencies.version);

    scanRequest.setModule(purl, ItemContentType.NPM_FILE.format, file);

    addDependencies(scanRequest, directDependencies, npmDependencies);

    return scanRequest;
  }

  private void addDependencies(ModuleScanRequest request, Map<String, String> directDependencies, NpmDependencies npmDependencies) {
    // Direct dependencies are the top-level lock entries that match a package.json entry.
    // Collecting them into a set collapses entries that are equal.
    Set<NpmDependency> directs = npmDependencies.dependencies.stream()
      .filter(npmDependency -> directDependencies.entrySet().stream()
        .anyMatch(directDependencyName -> NpmManifestFileReader.npmDependencyMatchesDirectDependency(npmDependency, directDependencyName)))
      .collect(Collectors.toSet());

    // The synthetic root holds every top-level entry, so a lookup along any chain can fall back to
    // the top-level packages.
    NpmDependency root = new NpmDependency(npmDependencies.name, npmDependencies.version);
    root.dependencies.addAll(npmDependencies.dependencies);

    for (NpmDependency dependency : directs) {
      String id = getPurl(dependency.packageId, dependency.version);
      if (id == null) {
        // NpmDependency doesn't have required fields, or syntax is invalid, so continue.
        continue;
      }
      List<NpmDependency> dependencyChain = new ArrayList<>();
      dependencyChain.add(root);
      dependencyChain.add(dependency);
      // Depth first, find children of the current direct dependency first
      List<String> childIds = addChildDependencies(request, dependencyChain);
      request.addDependency(id, true, childIds);
    }
  }

  private List<String> addChildDependencies(ModuleScanRequest request, List<NpmDependency> dependencyChain) {
    NpmDependency dependency = dependencyChain.get(dependencyChain.size()-1);

    List<String> childIds = new ArrayList<>();
    // Resolve children through the requires field when it is present.
    if (!dependency.requires.isEmpty()) {
      for (Map.Entry<String, String> dep : dependency.requires.entrySet()) {
        // look the required dependency up along the chain
        NpmDependency transitive = getTransitiveDependency(dependencyChain, new NpmDependency(dep.getKey(), dep.getValue()));
        if (transitive != null) {
          // A package already on the chain is replaced by a copy that carries only its id, version
          // and specifiers, so the recursion does not loop.
          if (containsDependency(dependencyChain, transitive)) {
            transitive = copyWithoutChildren(transitive);
          }
          List<NpmDependency> childDependencyChain = new ArrayList<>(dependencyChain);
          childDependencyChain.add(transitive);
          addChildDependencyToModuleScanRequest(request, childDependencyChain, childIds, transitive);
        }
      }
    } else {
      // Otherwise use the nested dependencies directly.
      dependency.dependencies.forEach(d -> {
        NpmDependency transitive = d;
        if (containsDependency(dependencyChain, d)) {
          // avoid create cyclic dependency
          transitive = copyWithoutChildren(transitive);
        }
        List<NpmDependency> childDependencyChain = new ArrayList<>(dependencyChain);
        childDependencyChain.add(transitive);
        addChildDependencyToModuleScanRequest(request, childDependencyChain, childIds, transitive);
      });
    }
    return childIds;
  }

  /**
   * Returns true if dependencies contains a dependency that has the same packageId and version as dependency,
   * otherwise returns false.
   */
  private boolean containsDependency(List<NpmDependency> dependencies, NpmDependency dependency) {
    return dependencies.stream().anyMatch(n -> n.packageId.equals(dependency.packageId) && n.version.equals(dependency.version));
  }

  private NpmDependency copyWithoutChildren(NpmDependency npmDependency) {
    NpmDependency copy = new NpmDependency(npmDependency.packageId, npmDependency.version);
    copy.specifiers.addAll(npmDependency.specifiers);
    return copy;
  }

  /**
   * Without a valid purl, the dependency and its whole subtree are left out of the parent's child
   * list.
   */
  private void addChildDependencyToModuleScanRequest(ModuleScanRequest request, List<NpmDependency> dependencyChain, List<String> siblingIds, NpmDependency dependency) {
    String id = getPurl(dependency.packageId, dependency.version);
    if (id != null) {
      siblingIds.add(id);
      List<String> childIds = addChildDependencies(request, dependencyChain);
      // A package reachable through several paths is added once for each path.
      request.addDependency(id, false, childIds);
    }
  }

  /**
   * Don't find the dependency that matches requiredDep by traversing the whole tree. Start searching from the
   * current branch. Then go up to the parent, and so on until the root.
   * @return the matching NpmDependency or null.
   */
  private NpmDependency getTransitiveDependency(List<NpmDependency> dependencyChain, NpmDependency requiredDep) {
    NpmDependency dependency = null;
    // The search runs from the innermost chain entry out to the root. For example, with the chain
    // [root, a, b], b's nested entries are searched, then a's, then the top-level ones.
    for (int i = dependencyChain.size()-1; i >= 0; i--) {
      dependency = dependencyChain.get(i).dependencies.stream()
        .filter(d -> NpmManifestFileReader.matchesDependency(d, requiredDep))
        .findFirst().orElse(null);
      if (dependency != null) {
        break;
      }
    }
    return dependency;
  }

  private String getPurl(String packageId, String version) {
    try {
      return PackageURLBuilder.aPackageURL()
        .withType(ItemContentType.NPM_FILE.format)
        .withName(packageId)
        .withVersion(version)
        .build()
        .canonicalize();
    } catch (MalformedPackageURLException e) {
      log.debug("Invalid coordinates found in the npm file", e);
      // A null return tells callers to skip these coordinates.
      return null;
    }
  }

  /**
   * Removes dependencies which should not be included according to the file visitor. Subtrees already found
   * unchanged are remembered in cleanTrees and not visited again.
   *
   * @param npmDependencies dependencies list
   * @return `true` when dependencies were removed.
   */
  boolean filterSensitiveContent(Set<NpmDependency> npmDependencies, Map<String, Boolean> includeCache, Set<String> cleanTrees) {
    boolean changed = false;
    Iterator<NpmDependency> it = npmDependencies.iterator();
    while (it.hasNext()) {
      NpmDependency dep = it.next();
      // The include decision is made once per package name, so every version and position of that
      // name shares it.
      boolean shouldInclude = includeCache.computeIfAbsent(dep.packageId, fileVisitor::includeResourceName);
      if (!shouldInclude) {
        log.debug("Not including npm dependency '{}'", dep.packageId);
        it.remove();
        changed = true;
      } else if (!dep.dependencies.isEmpty()) {
        String key = dep.packageId + "@" + dep.version;
        // Skipping a key assumes that every dependency with the same name@version has the same
        // subtree. A subtree is only recorded as clean when nothing under it was removed.
        if (!cleanTrees.contains(key)) {
          boolean childChanged = filterSensitiveContent(dep.dependencies, includeCache, cleanTrees);
          if (!childChanged) {
            cleanTrees.add(key);
          }
          changed |= childChanged;
        }
      }
    }
    return changed;
  }
}
