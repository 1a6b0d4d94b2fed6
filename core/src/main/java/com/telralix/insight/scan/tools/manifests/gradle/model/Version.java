package com.telralix.insight.scan.tools.manifests.gradle.model;

/**
 * It's possible to use any of these modes for the reason of version conflict resolution - regardless of whether it was declared using an
 * expanded syntax or normal syntax: force, strictly, require, reject or prefer.
 */
public class Version
{

  // strictly <version>
  private VersionConstraint strictly;

  // require <version>
  private VersionConstraint require;

  // prefer <version>
  private VersionConstraint prefer;

  // reject <version1>,<version2>...
  //
  // All rejected versions are kept together as a list.
  private ListVersionConstraint reject;

  /**
   * The plain version string from short or map notation. It stays null for the no-argument
   * constructor.
   */
  private String value;

  public Version(final String value) {
    this.value = value;
  }

  /**
   * Used for coordinates without a version, such as "g:n", so that constraint setters still have
   * an object to write into.
   */
  public Version() {
  }

  public String getValue() {
    return value;
  }

  public VersionConstraint getStrictly() {
    return strictly;
  }

  public void setStrictly(VersionConstraint strictly) {
    this.strictly = strictly;
  }

  public VersionConstraint getRequire() {
    return require;
  }

  public void setRequire(VersionConstraint require) {
    this.require = require;
  }

  public VersionConstraint getPrefer() {
    return prefer;
  }

  public void setPrefer(VersionConstraint prefer) {
    this.prefer = prefer;
  }

  public ListVersionConstraint getReject() {
    return reject;
  }

  public void setReject(ListVersionConstraint reject) {
    this.reject = reject;
  }

  @Override
  public String toString() {
    // Only the constraints that are set are printed. For example, Version("1.0") with none prints
    // {value='1.0'}.
    return "{" +
        "value='" + value + '\'' +
        ((strictly != null) ? ", strictly='" + strictly + '\'' : "") +
        ((require != null) ? ", require='" + require + '\'' : "") +
        ((prefer != null) ? ", prefer='" + prefer + '\'' : "") +
        ((reject != null) ? ", reject='" + reject + '\'' : "") +
        '}';
  }
}
