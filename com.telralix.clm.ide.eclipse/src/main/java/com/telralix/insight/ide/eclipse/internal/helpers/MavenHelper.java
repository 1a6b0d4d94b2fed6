/*
 * Uses the m2e project registry to answer Maven questions about workspace projects: whether a
 * dependency shown in the UI is transitive, which resolved artifacts are optional, and opening a
 * POM editor. isTransitive works in three layers. At the element level it requires transitivity in
 * every associated project. At the project level it resolves the Maven model through the m2e
 * facade. At the model level it compares the declared artifact key against the direct dependencies
 * by group, artifact and version. CoreExceptions are reported through StatusManager and then
 * treated as "not transitive" or "no Maven model".
 */
package com.telralix.insight.ide.eclipse.internal.helpers;

import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.model.Dependency;
import org.apache.maven.project.MavenProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.ui.internal.actions.OpenPomAction;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Maven Helper.
 */
public abstract class MavenHelper {
  /**
   * Shared by the synchronous model loads in isTransitive, where progress is never shown.
   */
  private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

  /**
   * Looks the project up by the group id, artifact id and version of the given model, not by
   * workspace resource.
   */
  public static IMavenProjectFacade getFacade(final MavenProject project) {
    return MavenPlugin.getMavenProjectRegistry().getMavenProject(
        project.getGroupId(), project.getArtifactId(), project.getVersion());
  }

  public static boolean isTransitive(final UIDependencyElement element) {
    // Without a Maven artifact key the element is not treated as transitive
    if (element.getMavenArtifactKey() == null) {
      return false;
    }

    // A direct declaration in any single project makes the element non-transitive. When the
    // element has no projects the loop never runs and the result is true.
    for (IProject project : element.getProjects()) {
      if (!isTransitive(element, project)) {
        return false;
      }
    }

    return true;
  }

  public static boolean isTransitive(final UIDependencyElement element,
      final IProject project) {
    try {
      final IMavenProjectFacade facade = MavenPlugin.getMavenProjectRegistry()
          .getProject(project);
      if (facade == null) {
        return false;
      }
      // PDE plugin projects are answered with false even when they have a Maven facade.
      if (project.hasNature("org.eclipse.pde.PluginNature")) {
        // plugin project, don't attempt POM-based check below
        return false;
      }
      final MavenProject mavenProject = facade.getMavenProject(MONITOR);
      if (mavenProject == null) {
        return false;
      }
      return isTransitive(element, mavenProject);
    } catch (final CoreException e) {
      StatusManager.getManager().handle(e, "com.telralix.clm.ide.eclipse");
      return false;
    }
  }

  public static boolean isTransitive(final UIDependencyElement element,
      final MavenProject mavenProject) {
    final ArtifactKey artifactKey = element.getDeclaredArtifactKey();
    // A missing declared key or a missing model gives false, not true.
    if ((artifactKey == null) || (mavenProject == null)) {
      return false;
    }

    final List<Dependency> dependencies = mavenProject.getDependencies();
    if (dependencies == null) {
      // A null dependency list counts as "nothing declared directly", so every element is reported
      // as transitive.
      return true; // no direct dependencies declared
    }

    // A match requires equal versions as well. A direct dependency with version null does not
    // match a key with version "1.0", so the element stays transitive.
    for (Dependency dependency : dependencies) {
      if (equals(artifactKey, dependency)) {
        return false;
      }
    }

    return true;
  }

  private static boolean equals(final ArtifactKey key, final Dependency dep) {
    return equals(key.getGroupId(), dep.getGroupId())
        && equals(key.getArtifactId(), dep.getArtifactId())
        && equals(key.getVersion(), dep.getVersion());
  }

  private static boolean equals(final String sa, final String sb) {
    // Null-safe comparison: two nulls are equal, and exactly one null is unequal.
    return sa == null ? sb == null : sa.equals(sb);
  }

  /**
   * A null key is silently ignored and no job is scheduled.
   */
  public static void openPOM(ArtifactKey artifactKey) {
    if (artifactKey != null) {
      openPOM(artifactKey.getGroupId(), artifactKey.getArtifactId(),
          artifactKey.getVersion());
    }
  }

  public static void openPOM(final String groupId, final String artifactId,
      final String version) {
    // The job name carries the coordinates as "group:artifact:version". The editor opens in a
    // background job, and the job reports OK regardless of the outcome.
    new Job(NLS.bind(Messages.MavenHelper_openPomJobName, groupId + ":"
        + artifactId + ":" + version)) {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        // Open the POM
        OpenPomAction.openEditor(groupId, artifactId, version, monitor);
        return Status.OK_STATUS;
      }
    }.schedule();
  }

  /**
   * Determine optional dependencies associated with the specified project.
   *
   * @return Set of dependencies (as Files) that are marked as {@code optional}.
   */
  public static Set<File> getOptionalDependencies(final IProject project,
      IProgressMonitor monitor) {
    // Returns an immutable empty set when there is no Maven model, and otherwise a fresh mutable
    // set.
    Set<File> optionals = Collections.emptySet();
    MavenProject mvnProject = getMavenProject(project, monitor);
    if (mvnProject != null) {
      optionals = new HashSet<File>();
      // Collected into a set of files, so two optional artifacts that resolve to the same file
      // count only once.
      for (Artifact artifact : mvnProject.getArtifacts()) {
        if (artifact.isOptional()) {
          optionals.add(artifact.getFile());
        }
      }
    }
    return optionals;
  }

  /**
   * Returns null when the project has no m2e facade or the model load throws CoreException.
   */
  private static MavenProject getMavenProject(final IProject project,
      IProgressMonitor monitor) {
    MavenProject mvnProject = null;
    try {
      final IMavenProjectFacade facade = MavenPlugin.getMavenProjectRegistry()
          .getProject(project);
      if (facade != null) {
        mvnProject = facade.getMavenProject(monitor);
      }
    } catch (CoreException e) {
      StatusManager.getManager().handle(e, "com.telralix.clm.ide.eclipse");
    }
    return mvnProject;
  }
}
