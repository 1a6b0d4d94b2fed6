package com.telralix.insight.scan.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dependency on a software artifact.
 */
public class Dependency implements Serializable {
  private static final long serialVersionUID = -3582101122043215100L;

  /** @see #getId() */
  private String id;

  /** @see #isDirect() */
  private Boolean direct;

  /** @see #getDependencies() */
  private List<Dependency> dependencies;

  /**
   * Gets the artifact id to which this dependency refers. This id should be a valid full id for the
   * particular kind of artifact, for instance a Maven artifact id like "org.pizza:margherita:1.0".
   *
   * @return The artifact id or {@code null}.
   */
  public String getId() {
    return this.id;
  }

  /**
   * Sets the artifact id to which this dependency refers.
   *
   * @param id The artifact id, may be {@code null}.
   * @see #getId()
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Indicates whether this dependency is direct. A direct dependency is a dependency that is
   * declared by the scanned artifact itself. In contrast, transitive indirect dependencies are
   * dependencies of these first level dependencies.
   *
   * @return {@code true} if the dependency is direct, {@code false} otherwise.
   */
  public boolean isDirect() {
    return Boolean.TRUE.equals(this.direct);
  }

  /**
   * Sets whether this dependency is direct.
   *
   * @param direct {@code true} if this dependency is direct, {@code false} otherwise.
   * @see #isDirect()
   */
  public void setDirect(boolean direct) {
    // False is stored as null, so the field only ever holds TRUE or null. isDirect reads null as
    // false.
    this.direct = direct ? Boolean.TRUE : null;
  }

  /**
   * Gets the dependencies for this dependency. These would be the dependencies of the dependency
   * for which the artifact id is returned by {@link #getId()}.
   *
   * @return The list of dependencies, never {@code null}.
   */
  public List<Dependency> getDependencies() {
    // Returns the live list once something has been added, so changes made through it show up
    // here. Before that, the shared empty list rejects additions, so add only through
    // addDependency.
    return (this.dependencies != null) ? this.dependencies : Collections.<Dependency>emptyList();
  }

  /**
   * Add a dependency to this dependency.
   *
   * @param dependency The child dependency to add, may be {@code null} to ignore.
   */
  public void addDependency(Dependency dependency) {
    // Null is skipped, the list is created on first add, and duplicates are kept.
    if (dependency != null) {
      if (this.dependencies == null) {
        this.dependencies = new ArrayList<>();
      }
      this.dependencies.add(dependency);
    }
  }
}
