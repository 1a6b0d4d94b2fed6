package com.telralix.insight.scan.module.model;

import java.io.File;
import java.io.Serializable;

/**
 * Artifact.
 */
public class Artifact
    implements Serializable
{
  private static final long serialVersionUID = 843699720574683251L;

  private String id;

  private String pathname;

  /**
   * Stored as null rather than Boolean.FALSE when not monitored, so the serialized form only
   * carries this attribute when it is true.
   */
  private Boolean monitored;

  /**
   * Constructor.
   */
  public Artifact() {
    // empty
  }

  /**
   * Return the artifact id.
   * @return artifact id.
   */
  public String getId() {
    return id;
  }

  /**
   * Sets the artifact id.
   * @param id the artifact id.
   * @return this instance.
   */
  public Artifact setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * Return the artifact pathname.
   * @return artifact pathname.
   */
  public String getPathname() {
    return pathname;
  }

  /**
   * Sets the artifact pathname.
   * @param pathname the artifact pathname.
   * @return this instance.
   */
  public Artifact setPathname(final String pathname) {
    this.pathname = pathname;
    return this;
  }

  /**
   * Sets the artifact pathname.
   * @param pathname the artifact pathname file.
   * @return this instance.
   */
  public Artifact setPathname(final File pathname) {
    // A null File stays null. Otherwise the stored pathname is absolute, resolved against the
    // current working directory.
    return setPathname(pathname != null ? pathname.getAbsolutePath() : null);
  }

  /**
   * Return {@code true} when monitored.
   * @return {@code true} when monitored.
   */
  public boolean isMonitored() {
    return Boolean.TRUE.equals(monitored);
  }

  /**
   * Sets the monitored.
   * @param monitored the monitored.
   * @return this instance.
   */
  public Artifact setMonitored(final boolean monitored) {
    // False is stored as null, keeping the field in the one-valued form described on the field.
    this.monitored = monitored ? Boolean.TRUE : null;
    return this;
  }

  @Override
  public String toString() {
    // String.valueOf makes an unset pathname print as "null" instead of throwing.
    return String.valueOf(getPathname());
  }
}
