/*
 * Stand-in for m2e (not served): a workspace project with a pom.xml; the pom is read on first use
 * and again after the registry saw it change.
 */
package org.eclipse.m2e.core.internal.project;

import org.apache.maven.project.MavenProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.internal.IMavenConstants;
import org.eclipse.m2e.core.project.IMavenProjectFacade;

public class MavenProjectFacade implements IMavenProjectFacade {

  private final IProject project;

  private volatile MavenProject mavenProject;

  public MavenProjectFacade(final IProject project) {
    this.project = project;
  }

  @Override
  public IProject getProject() {
    return project;
  }

  @Override
  public IFile getPom() {
    return project.getFile(IMavenConstants.POM_FILE_NAME);
  }

  @Override
  public MavenProject getMavenProject() {
    return mavenProject;
  }

  @Override
  public MavenProject getMavenProject(final IProgressMonitor monitor) throws CoreException {
    MavenProject read = mavenProject;
    if (read == null) {
      // This stub reads the pom file itself through the model manager; m2e's facade gets its
      // project at construction and reloads it through the project registry manager.
      read = MavenPlugin.getMavenModelManager().readMavenProject(getPom().getLocation().toFile(), monitor);
      mavenProject = read;
    }
    return read;
  }

  void reset() {
    mavenProject = null;
  }
}
