/*
 * Collects one module's identity, base directory, consumed files and dependency graph, tied to the
 * scan session it was created for. Callers fill it through the setters and add methods, and
 * readers get the same live map and list back through the getters.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.model.Dependency;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to record one module (a build project) with the files it consumes and its dependency
 * graph.
 */
public class ModuleScanRequest
{
  private final ScanSession scanSession;

  private File basedir;

  private String moduleId;

  private String moduleIdKind;

  private String modulePathname;

  /**
   * Insertion order is kept; adding the same file again replaces its id but keeps its first
   * position.
   */
  private final Map<File, String> consumedFiles = new LinkedHashMap<>();

  private final List<Dependency> dependencies = new ArrayList<>();

  public ModuleScanRequest(final ScanSession scanSession) {
    this.scanSession = scanSession;
  }

  public ModuleScanRequest setBasedir(final File basedir) {
    this.basedir = basedir;
    return this;
  }

  public void setModule(final String id, final String idKind, final String pathname) {
    this.moduleId = id;
    this.moduleIdKind = idKind;
    this.modulePathname = pathname;
  }

  /**
   * A file consumed by the module, with the id of the artifact it is (e.g. group:artifact:version).
   */
  public void addConsumedFile(final File file, final String id) {
    consumedFiles.put(file, id);
  }

  /**
   * Builds a two-level tree: the top dependency gets the direct flag, and each child id becomes a
   * bare Dependency holding only its id. An empty list gives no children; a null list throws
   * NullPointerException in the loop.
   */
  public void addDependency(final String id, final boolean direct, final List<String> children) {
    final Dependency dependency = new Dependency();
    dependency.setId(id);
    dependency.setDirect(direct);
    for (final String childId : children) {
      final Dependency child = new Dependency();
      child.setId(childId);
      dependency.addDependency(child);
    }
    dependencies.add(dependency);
  }

  public ScanSession getScanSession() {
    return scanSession;
  }

  public File getBasedir() {
    return basedir;
  }

  public String getModuleId() {
    return moduleId;
  }

  public String getModuleIdKind() {
    return moduleIdKind;
  }

  public String getModulePathname() {
    return modulePathname;
  }

  public Map<File, String> getConsumedFiles() {
    return consumedFiles;
  }

  public List<Dependency> getDependencies() {
    return dependencies;
  }
}
