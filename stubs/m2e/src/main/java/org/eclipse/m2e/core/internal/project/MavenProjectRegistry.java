/*
 * Stand-in for m2e (not served): the registry of the workspace's Maven projects (open projects
 * with a pom.xml at their root). It watches the workspace for pom.xml changes and tells its
 * listeners, from a background job.
 */
package org.eclipse.m2e.core.internal.project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.maven.project.MavenProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.m2e.core.internal.IMavenConstants;
import org.eclipse.m2e.core.project.IMavenProjectChangedListener;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.IMavenProjectRegistry;
import org.eclipse.m2e.core.project.MavenProjectChangedEvent;

public class MavenProjectRegistry implements IMavenProjectRegistry, IResourceChangeListener {

  private final Map<IProject, MavenProjectFacade> facades = new ConcurrentHashMap<>();

  private final List<IMavenProjectChangedListener> listeners = new CopyOnWriteArrayList<>();

  @Override
  public IMavenProjectFacade getProject(final IProject project) {
    // This stub treats any accessible project with a pom.xml at its root as a Maven project,
    // whereas m2e only manages projects that carry the Maven nature.
    if (project == null || !project.isAccessible() || !project.getFile(IMavenConstants.POM_FILE_NAME).exists()) {
      return null;
    }
    return facades.computeIfAbsent(project, MavenProjectFacade::new);
  }

  @Override
  public IMavenProjectFacade getMavenProject(final String groupId, final String artifactId,
      final String version) {
    for (IMavenProjectFacade facade : getProjects()) {
      try {
        final MavenProject project = facade.getMavenProject(new NullProgressMonitor());
        if (project.getGroupId().equals(groupId) && project.getArtifactId().equals(artifactId)
            && project.getVersion().equals(version)) {
          return facade;
        }
      } catch (CoreException e) {
        // a pom that cannot be read is no match
      }
    }
    return null;
  }

  @Override
  public IMavenProjectFacade[] getProjects() {
    final List<IMavenProjectFacade> projects = new ArrayList<>();
    final IProject[] workspaceProjects;
    try {
      workspaceProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    } catch (IllegalStateException e) {
      return new IMavenProjectFacade[0]; // no workspace is running
    }
    for (IProject project : workspaceProjects) {
      final IMavenProjectFacade facade = getProject(project);
      if (facade != null) {
        projects.add(facade);
      }
    }
    return projects.toArray(new IMavenProjectFacade[0]);
  }

  @Override
  public synchronized void addMavenProjectChangedListener(final IMavenProjectChangedListener listener) {
    if (listeners.isEmpty()) {
      ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
    }
    listeners.add(listener);
  }

  @Override
  public synchronized void removeMavenProjectChangedListener(final IMavenProjectChangedListener listener) {
    listeners.remove(listener);
    if (listeners.isEmpty()) {
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }
  }

  @Override
  public void resourceChanged(final IResourceChangeEvent event) {
    final IResourceDelta delta = event.getDelta();
    if (delta == null) {
      return;
    }
    final List<MavenProjectChangedEvent> events = new ArrayList<>();
    for (IResourceDelta projectDelta : delta.getAffectedChildren()) {
      final IProject project = (IProject) projectDelta.getResource();
      final IResourceDelta pomDelta = projectDelta.findMember(
          new org.eclipse.core.runtime.Path(IMavenConstants.POM_FILE_NAME));
      final boolean opened = (projectDelta.getFlags() & IResourceDelta.OPEN) != 0;
      if (pomDelta == null && !opened) {
        continue;
      }
      final MavenProjectFacade known = facades.get(project);
      if (known != null) {
        known.reset();
      }
      final IMavenProjectFacade now = getProject(project);
      if (now == null) {
        if (known != null) {
          facades.remove(project);
          events.add(new MavenProjectChangedEvent(MavenProjectChangedEvent.KIND_REMOVED, known));
        }
      } else {
        final boolean added = known == null || opened
            || (pomDelta != null && pomDelta.getKind() == IResourceDelta.ADDED);
        events.add(new MavenProjectChangedEvent(added ? MavenProjectChangedEvent.KIND_ADDED
            : MavenProjectChangedEvent.KIND_CHANGED, now));
      }
    }
    if (events.isEmpty()) {
      return;
    }
    new Job("Maven project changes") {
      @Override
      protected IStatus run(final IProgressMonitor monitor) {
        for (IMavenProjectChangedListener listener : listeners) {
          listener.mavenProjectChanged(events, monitor);
        }
        return Status.OK_STATUS;
      }
    }.schedule();
  }

}
