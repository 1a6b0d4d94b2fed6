package com.telralix.insight.scan.module.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dependency.
 */
public class Dependency
    implements Serializable
{
  private static final long serialVersionUID = 5997227771851609273L;

  private String id;

  private String pathname;

  /**
   * Null stands for false, so only direct dependencies carry the attribute when serialized.
   */
  private Boolean direct;

  private List<Dependency> dependencies;

  /**
   * Constructor.
   */
  public Dependency() {
    // empty
  }

  /**
   * Return the id.
   * @return id.
   */
  public String getId() {
    return id;
  }

  /**
   * Sets the id.
   * @param id the id.
   * @return this instance.
   */
  public Dependency setId(final String id) {
    this.id = id;
    return this;
  }

  /**
   * Return {@code true} when direct.
   * @return {@code true} when direct.
   */
  public boolean isDirect() {
    return Boolean.TRUE.equals(direct);
  }

  /**
   * Sets the direct.
   * @param direct the direct.
   * @return this instance.
   */
  public Dependency setDirect(final boolean direct) {
    // False maps to null, never to Boolean.FALSE.
    this.direct = direct ? Boolean.TRUE : null;
    return this;
  }

  /**
   * Return the pathname.
   * @return pathname.
   */
  public String getPathname() {
    return pathname;
  }

  /**
   * Sets the pathname.
   * @param pathname the pathname.
   * @return this instance.
   */
  public Dependency setPathname(final String pathname) {
    this.pathname = pathname;
    return this;
  }

  /**
   * Sets the pathname.
   * @param pathname the pathname file.
   * @return this instance.
   */
  public Dependency setPathname(final File pathname) {
    return setPathname(pathname != null ? pathname.getAbsolutePath() : null);
  }

  /**
   * Return the dependencies.
   * @return dependencies.
   */
  public List<Dependency> getDependencies() {
    // When unset, this returns a shared immutable empty list, so callers must add through
    // addDependency rather than through the returned list.
    return dependencies != null ? dependencies : Collections.<Dependency>emptyList();
  }

  /**
   * Sets the dependencies.
   * @param dependencies to set.
   * @return this instance.
   */
  public Dependency setDependencies(final List<Dependency> dependencies) {
    this.dependencies = dependencies;
    return this;
  }

  /**
   * Adds an additional dependency.
   * @param dependency to add.
   * @return this instance.
   */
  public Dependency addDependency(final Dependency dependency) {
    // Null children are silently ignored.
    if (dependency != null) {
      if (dependencies == null) {
        // Created lazily, so a dependency without children keeps a null list.
        dependencies = new ArrayList<>();
      }
      dependencies.add(dependency);
    }
    return this;
  }

  @Override
  public String toString() {
    // Either part prints as "null" when unset.
    return getId() + " - " + getPathname();
  }
}
