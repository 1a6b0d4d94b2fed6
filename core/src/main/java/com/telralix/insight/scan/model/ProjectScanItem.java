package com.telralix.insight.scan.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A directory scan item representing a project. This is similar to a directory item but represents a
 * high-level view on the directory rather than each of its containing files.
 */
public class ProjectScanItem extends DirectoryScanItem
{

  private static final long serialVersionUID = -3245508725736845394L;

  /**
   * Creates a scan item with the specified Maven id.
   *
   * @param groupId The Maven group id, may be {@code null}.
   * @param artifactId The Maven artifact id, may be {@code null}.
   * @param version The Maven version, may be {@code null}.
   * @return The scan item, never {@code null}.
   */
  public static ProjectScanItem maven( String groupId, String artifactId, String version )
  {
    // Only kind and id are copied from the built ArtifactId, giving an id such as "g:a:1.0" with
    // null parts empty. The ArtifactId itself is not added to getIds().
    ArtifactId id = ArtifactId.maven( groupId, artifactId, version );
    return new ProjectScanItem( id.getKind(), id.getId() );
  }

  /**
   * List of dependencies.
   *
   * @see #getDependencies()
   */
  private List<Dependency> dependencies;

  /**
   * Creates an empty scan item.
   */
  public ProjectScanItem()
  {
  }

  /**
   * Creates a scan item with the specified artifact identifier.
   *
   * @param kind The identifier kind of the scanned artifact, may be {@code null}.
   * @param id The identifier of the scanned artifact, may be {@code null}.
   */
  public ProjectScanItem( String kind, String id )
  {
    setKind( kind );
    setId( id );
  }

  /**
   * Gets the dependencies of the scanned artifact.
   *
   * @return The list of dependencies, never {@code null}.
   */
  public List<Dependency> getDependencies()
  {
    // Returns the live list once populated and an immutable empty list before that, so add only
    // through addDependency.
    return ( this.dependencies != null ) ? this.dependencies : Collections.<Dependency>emptyList();
  }

  /**
   * Adds a dependency to the scanned artifact.
   *
   * @param dependency The dependency, may be {@code null} to ignore.
   */
  public void addDependency( Dependency dependency )
  {
    // Null is ignored, and the list is created on first add.
    if ( dependency != null )
    {
      if ( this.dependencies == null )
      {
        this.dependencies = new ArrayList<>();
      }
      this.dependencies.add( dependency );
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // Unlike ScanItem.toString, this shows the id instead of the size and SHA-1. A missing path or
    // id prints as "null".
    return getPath() + ", " + getId();
  }

}
