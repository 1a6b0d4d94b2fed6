/*
 * Stand-in for m2e (not served): the registry of the workspace's Maven projects.
 */
package org.eclipse.m2e.core.project;

import org.eclipse.core.resources.IProject;

public interface IMavenProjectRegistry {

  /** The facade of an open project that has a pom.xml, else null. */
  IMavenProjectFacade getProject(IProject project);

  /** The facade of the workspace project with these coordinates, else null. */
  IMavenProjectFacade getMavenProject(String groupId, String artifactId, String version);

  IMavenProjectFacade[] getProjects();

  void addMavenProjectChangedListener(IMavenProjectChangedListener listener);

  void removeMavenProjectChangedListener(IMavenProjectChangedListener listener);
}
