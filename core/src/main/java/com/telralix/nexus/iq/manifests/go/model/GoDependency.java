/*
 * Pairs a module path with its version, each carrying its source position, plus a link back to the
 * owning model so that an update built from this dependency can locate the go.mod file to rewrite.
 */
package com.telralix.nexus.iq.manifests.go.model;

public class GoDependency
{
  private final GoModel model;

  private final GoModulePath modulePath;

  private final  GoVersion version;

  public GoDependency(final GoModulePath modulePath, final GoVersion version, final GoModel model) {
    this.modulePath = modulePath;
    this.version = version;
    this.model = model;
  }

  public GoModulePath getModulePath() {
    return modulePath;
  }

  public GoVersion getVersion() {
    return version;
  }

  public GoModel getModel() {
    return  model;
  }

  @Override
  public String toString() {
    return "GoDependency{" +
        "modulePath=" + modulePath +
        ", version=" + version +
        '}';
  }
}
