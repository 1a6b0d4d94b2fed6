/*
 * Stand-in for m2e (not served): one level of a project's parent hierarchy. The facade is null for
 * a level that is not a workspace project.
 */
package org.eclipse.m2e.core.ui.internal.util;

import org.apache.maven.project.MavenProject;
import org.eclipse.m2e.core.project.IMavenProjectFacade;

public class ParentHierarchyEntry {

  private final MavenProject project;

  private final IMavenProjectFacade facade;

  public ParentHierarchyEntry(final MavenProject project, final IMavenProjectFacade facade) {
    this.project = project;
    this.facade = facade;
  }

  public MavenProject getProject() {
    return project;
  }

  public IMavenProjectFacade getFacade() {
    return facade;
  }
}
