/*
 * Stand-in for m2e (not served): the Maven classpath container of a Java project with a pom.xml. Its entries are
 * the jars of the project's dependencies from the local repository, each with the maven.groupId, maven.artifactId,
 * maven.version, maven.classifier and maven.scope attributes the plug-in reads. As in m2e, a project whose pom.xml
 * appears or changes gets its container again.
 */
package org.eclipse.m2e.jdt.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.maven.artifact.Artifact;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.MavenProjectChangedEvent;

public class MavenClasspathContainerInitializer extends ClasspathContainerInitializer {

  private static final AtomicBoolean LISTENING = new AtomicBoolean();

  @Override
  public void initialize(final IPath containerPath, final IJavaProject project) throws CoreException {
    if (LISTENING.compareAndSet(false, true)) {
      MavenPlugin.getMavenProjectRegistry().addMavenProjectChangedListener((events, monitor) -> {
        for (MavenProjectChangedEvent event : events) {
          if (event.getKind() != MavenProjectChangedEvent.KIND_REMOVED) {
            try {
              initialize(containerPath, JavaCore.create(event.getMavenProject().getProject()));
            } catch (CoreException e) {
              // a pom that cannot be read leaves the container as it was
            }
          }
        }
      });
    }
    final List<IClasspathEntry> entries = new ArrayList<>();
    final IMavenProjectFacade facade = MavenPlugin.getMavenProjectRegistry().getProject(project.getProject());
    if (facade != null) {
      for (Artifact artifact : facade.getMavenProject(new NullProgressMonitor()).getArtifacts()) {
        // Only existing files become entries, so a dependency resolved to a folder gets none,
        // where m2e puts a project entry for a dependency resolved from the workspace; the source
        // attachment is left null, while m2e attaches a sources jar it has downloaded.
        if (artifact.getFile() != null && artifact.getFile().isFile()) {
          entries.add(JavaCore.newLibraryEntry(new Path(artifact.getFile().getAbsolutePath()), null, null,
              new IAccessRule[0], new IClasspathAttribute[] {
                JavaCore.newClasspathAttribute("maven.groupId", artifact.getGroupId()),
                JavaCore.newClasspathAttribute("maven.artifactId", artifact.getArtifactId()),
                JavaCore.newClasspathAttribute("maven.version", artifact.getBaseVersion()),
                JavaCore.newClasspathAttribute("maven.classifier", artifact.getClassifier() == null ? ""
                    : artifact.getClassifier()),
                JavaCore.newClasspathAttribute("maven.scope", artifact.getScope() == null ? "compile"
                    : artifact.getScope())}, false));
        }
      }
    }
    final IClasspathEntry[] classpath = entries.toArray(new IClasspathEntry[0]);
    JavaCore.setClasspathContainer(containerPath, new IJavaProject[] {project},
        new IClasspathContainer[] {new IClasspathContainer() {
          @Override
          public IClasspathEntry[] getClasspathEntries() {
            return classpath;
          }

          @Override
          public String getDescription() {
            return "Maven Dependencies";
          }

          @Override
          public int getKind() {
            return K_APPLICATION;
          }

          @Override
          public IPath getPath() {
            return containerPath;
          }
        }}, null);
  }
}
