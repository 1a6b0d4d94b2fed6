/*
 * Holds the package.json fields that Gson fills by their JSON keys. JavascriptPackageJsonProcessor
 * reads one instance per file, then writes merged dependency values into the root instance through
 * the setters. The fields are Object, so Gson keeps whatever shape the JSON has: objects come back
 * as maps and arrays as lists.
 */
package com.telralix.insight.scan.file;

import com.google.gson.annotations.SerializedName;

public class JavascriptScannerResult {
  @SerializedName("name")
  private Object name;

  @SerializedName("version")
  private Object version;

  /**
   * The JSON key "private" is a Java keyword, so the annotation maps it onto this field.
   */
  @SerializedName("private")
  private Object isPrivate;

  @SerializedName("dependencies")
  private Object dependencies; // Can be a list or a map

  @SerializedName("devDependencies")
  private Object devDependencies; // Can be a list or a map

  @SerializedName("optionalDependencies")
  private Object optionalDependencies; // Can be a list or a map

  /**
   * Patterns are read only from a list of strings or from the "packages" list of a map; any other
   * shape yields no workspace patterns.
   */
  @SerializedName("workspaces")
  private Object workspaces; // Can be a list or a map with a "packages" list

  public Object getName() {
    return name;
  }

  public void setName(Object name) {
    this.name = name;
  }

  public Object getVersion() {
    return version;
  }

  public void setVersion(Object version) {
    this.version = version;
  }

  /**
   * Returns an Object rather than a boolean, so a missing key comes back as null.
   */
  public Object isPrivate() {
    return isPrivate;
  }

  public void setPrivate(Object isPrivate) {
    this.isPrivate = isPrivate;
  }

  public Object getDependencies() {
    return dependencies;
  }

  public void setDependencies(Object dependencies) {
    this.dependencies = dependencies;
  }

  public Object getDevDependencies() {
    return devDependencies;
  }

  public void setDevDependencies(Object devDependencies) {
    this.devDependencies = devDependencies;
  }

  public Object getOptionalDependencies() {
    return optionalDependencies;
  }

  public void setOptionalDependencies(Object optionalDependencies) {
    this.optionalDependencies = optionalDependencies;
  }

  public Object getWorkspaces() {
    return workspaces;
  }

  public void setWorkspaces(Object workspaces) {
    this.workspaces = workspaces;
  }
}
