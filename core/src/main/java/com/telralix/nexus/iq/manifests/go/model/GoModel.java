/*
 * Collects the dependencies found in one go.mod file, split by directive into required, excluded
 * and replaced lists, each kept in the order the visitor reached them. The parser creates the
 * model empty, and the visitor fills it through the add methods.
 */
package com.telralix.nexus.iq.manifests.go.model;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class GoModel
{
  private final File goModFile;

  private final List<GoDependency> requiredDependencies;

  private final List<GoDependency> excludedDependencies;

  private final List<GoDependency> replacedDependencies;

  public GoModel(final File goModFile) {
    this.requiredDependencies = new LinkedList<>();
    this.excludedDependencies = new LinkedList<>();
    this.replacedDependencies = new LinkedList<>();
    this.goModFile = goModFile;
  }

  public File getGoModFile() {
    return goModFile;
  }

  /**
   * Returns the live list rather than a copy, so changes made through it alter the model.
   */
  public List<GoDependency> getRequiredDependencies() {
    return requiredDependencies;
  }

  public void addRequiredDependency(GoDependency dependency) {
    requiredDependencies.add(dependency);
  }

  public List<GoDependency> getExcludedDependencies() {
    return excludedDependencies;
  }

  public void addExcludedDependency(GoDependency dependency) {
    excludedDependencies.add(dependency);
  }

  public List<GoDependency> getReplacedDependencies() {
    return replacedDependencies;
  }

  public void addReplacedDependency(GoDependency dependency) {
    replacedDependencies.add(dependency);
  }
}
