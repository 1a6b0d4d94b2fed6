/*
 * Stand-in for m2e (not served): a workspace project with a pom.xml, as the plug-in sees it.
 */
package org.eclipse.m2e.core.project;

import org.apache.maven.project.MavenProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IMavenProjectFacade {

  IProject getProject();

  IFile getPom();

  /** The project as last read, or null when it has not been read yet. */
  MavenProject getMavenProject();

  /** Reads the pom (with its parents and dependencies) when it has not been read yet. */
  MavenProject getMavenProject(IProgressMonitor monitor) throws CoreException;
}
