/*
 * Tracks which open workspace projects yield an application id from their configuration and keeps
 * each one mapped to its id. start() clears the map, queues every open project as an addition and
 * registers a resource listener that turns close, delete and post-change events into add and
 * remove deltas. Deltas go into a concurrent queue drained by one system Job, which applies
 * removals before additions and reports to the controller only the projects whose membership
 * actually changed. The map and queue are concurrent because the listener thread, the job and
 * callers of the getters all reach them.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import com.telralix.insight.ide.eclipse.internal.ProjectConfigurationDTO;
import com.telralix.insight.ide.eclipse.internal.helpers.ConfigHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Maintains the list of "current" projects in the workspace and notifies the controller when that projects are added or
 * removed from the assigned collection. The collection that will be used is accessible for controller through
 * {@link #getProjects()} getter methods.
 */
public class ProjectRegistry {

    /**
     * Project to application id; only projects whose configuration gave a non-null id are present.
     */
    private final Map<IProject, String> assignedProjects;

    private final Controller controller;

    private final IResourceChangeListener resourceChangeListener;

    /**
     * First-in first-out, so a close followed by a reopen is applied in that order.
     */
    private final Queue<ProjectChangeDelta> deltas;

    /**
     * One job instance; scheduling it again while it runs makes the Jobs framework run it once
     * more afterwards rather than in parallel, so deltas are applied one at a time.
     */
    private final ProjectsChangedJob updateJob;

    public ProjectRegistry( Controller controller ) {
        this.controller = controller;

        assignedProjects = new ConcurrentHashMap<IProject, String>( 128 );

        this.resourceChangeListener = new ProjectsChangeListener();

        deltas = new ConcurrentLinkedQueue<ProjectChangeDelta>();

        updateJob = new ProjectsChangedJob();
    }

    private void schedule( ProjectChangeDelta delta ) {
        // Empty deltas are dropped so the job is not woken, for example for post-change events
        // that touched no ".sonatype" resource.
        if ( !delta.additions.isEmpty() || !delta.removals.isEmpty() ) {
            deltas.add( delta );
            updateJob.schedule();
        }
    }

    public void start() {
        assignedProjects.clear();

        ProjectChangeDelta delta = new ProjectChangeDelta();
        for ( IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects() ) {
            if ( project.isOpen() ) {
                delta.additions.add( project );
            }
        }
        schedule( delta );

        // Registering without a mask subscribes to PRE_CLOSE, PRE_DELETE and POST_CHANGE, the
        // three types the listener handles; any events arriving now queue behind the initial
        // delta.
        ResourcesPlugin.getWorkspace().addResourceChangeListener( resourceChangeListener );
    }

    public void stop() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener( resourceChangeListener );

        // The run loop checks for cancellation between deltas, so deltas not yet taken stay in the
        // queue.
        updateJob.cancel();
    }

    public Set<IProject> getProjects() {
        // A read-only view over the live key set, not a copy, so it changes as the job updates the
        // map.
        return Collections.unmodifiableSet( assignedProjects.keySet() );
    }

    public Set<String> getAppIds() {
        // A copy; projects sharing one id yield that id once.
        return new HashSet<String>( assignedProjects.values() );
    }

    public String getAppId( IProject project ) {
        // Null for a project that is not registered.
        return assignedProjects.get( project );
    }

    private class ProjectsChangeListener
        implements IResourceChangeListener
    {

        public void resourceChanged( IResourceChangeEvent event ) {
            if ( event.getType() == IResourceChangeEvent.PRE_CLOSE || event.getType() == IResourceChangeEvent.PRE_DELETE ) {
                // project closed/deleted
                ProjectChangeDelta delta = new ProjectChangeDelta();
                // For the pre-close and pre-delete event types the event resource is the project
                // itself, which the cast relies on.
                delta.removals.add( (IProject) event.getResource() );
                schedule( delta );
            } else if ( event.getType() == IResourceChangeEvent.POST_CHANGE ) {
                // something in a project changed
                ProjectChangeDelta delta = new ProjectChangeDelta();
                // Children of the workspace root delta are project deltas.
                for ( IResourceDelta projectDelta : event.getDelta().getAffectedChildren() ) {
                    // A project that was just opened is queued as an addition.
                    if ( ( projectDelta.getFlags() & IResourceDelta.OPEN ) != 0
                        && projectDelta.getResource().getProject().isOpen() ) {
                        delta.additions.add( projectDelta.getResource().getProject() );
                    }
                    // Only direct children of the project are examined, including resources marked
                    // hidden.
                    for ( IResourceDelta rd : projectDelta.getAffectedChildren( IResourceDelta.ADDED
                        | IResourceDelta.REMOVED | IResourceDelta.CHANGED, IContainer.INCLUDE_HIDDEN ) ) {
                        if ( !".sonatype".equals( rd.getResource().getName() ) ) { //$NON-NLS-1$
                            continue;
                        }

                        // Queued as both removal and addition; since the job handles removals
                        // first, the project is dropped and then re-read with its new
                        // configuration.
                        if ( rd.getKind() == IResourceDelta.CHANGED ) {
                            // configuration file changed
                            delta.removals.add( rd.getResource().getProject() );
                            delta.additions.add( rd.getResource().getProject() );
                        } else if ( rd.getKind() == IResourceDelta.REMOVED ) {
                            // configuration file deleted
                            delta.removals.add( rd.getResource().getProject() );
                        } else if ( rd.getKind() == IResourceDelta.ADDED ) {
                            // configuration file added
                            delta.additions.add( rd.getResource().getProject() );
                        }

                        break; // configuration file found, no need to look further
                    }
                }
                schedule( delta );
            }
        }

    }

    private class ProjectsChangedJob
        extends Job
    {

        public ProjectsChangedJob() {
            // An empty name, and setSystem keeps the job out of the progress UI.
            super( "" ); //$NON-NLS-1$
            setSystem( true );
        }

        @Override
        protected IStatus run( IProgressMonitor monitor ) {
            try {
                // Runs until the queue is empty or the job is cancelled.
                for ( ProjectChangeDelta delta; !monitor.isCanceled() && ( delta = deltas.poll() ) != null; ) {

                    for ( Iterator<IProject> it = delta.removals.iterator(); it.hasNext(); ) {
                        IProject project = it.next();
                        // Removals are pruned to projects that were registered, so closing a
                        // project without an application id notifies nothing.
                        if ( assignedProjects.remove( project ) == null ) {
                            it.remove();
                        }
                    }
                    if ( !delta.removals.isEmpty() ) {
                        controller.notifyProjectsRemoved( delta.removals );
                    }

                    for ( Iterator<IProject> it = delta.additions.iterator(); it.hasNext(); ) {
                        IProject project = it.next();
                        ProjectConfigurationDTO projectConfigurationDTO = ConfigHelper.getProjectConfiguration( project );
                        String appId = projectConfigurationDTO.applicationId;
                        // A project with no id is skipped; one already in the map gets its id
                        // replaced but is not reported as added. After a configuration change the
                        // removal ran first, so put returns null and the project is reported.
                        if ( appId == null || assignedProjects.put( project, appId ) != null ) {
                            it.remove();
                        }
                    }
                    if ( !delta.additions.isEmpty() ) {
                        controller.notifyProjectsAdded( delta.additions );
                    }
                }

                return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
            } finally {
                // Runs on every exit from run, including an exception thrown by the controller or
                // the configuration lookup.
                monitor.done();
            }
        }

    }

    private static class ProjectChangeDelta {

        /**
         * One project may appear in both sets; removals are applied first.
         */
        final Set<IProject> additions = new HashSet<IProject>();

        final Set<IProject> removals = new HashSet<IProject>();

    }

}
