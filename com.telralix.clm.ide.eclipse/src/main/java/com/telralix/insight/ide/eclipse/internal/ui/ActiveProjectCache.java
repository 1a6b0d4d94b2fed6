/*
 * Keeps the set of workspace projects currently treated as active, chosen by a display-mode
 * preference, and tells the controller when that set changes. startCache hooks the preference
 * store, the controller and the project registry. From then on, a delayed background job
 * recomputes the set whenever preferences, working sets or registry additions change. Selection
 * changes first pass through a lighter job that schedules the full update only if the selected
 * projects differ from the cached ones. Each recomputation detaches the editor and working-set
 * listeners, re-attaches only those the chosen mode needs, and narrows the result to projects the
 * registry knows. dispose detaches everything and blocks re-attachment.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import com.telralix.insight.ide.eclipse.Activator;
import com.telralix.insight.ide.eclipse.Pref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;

/**
 * This class is responsible for listening to the various listeners (workspace
 * clicks, editor clicks, etc) and notifying the controller if
 * any changes occur
 *
 */
public class ActiveProjectCache
{

    /**
     * Delay in milliseconds passed to every schedule call on the shared update job.
     */
    private static final int BASE_UPDATE_DELAY = 200;

    private final Controller controller;
    
    private final ProjectRegistry projectRegistry;
    
    /**
     * Guarded by its own monitor rather than by this object; replaced wholesale in updateCache or
     * trimmed when the registry reports removals.
     */
    private final Set<IProject> activeProjects = new HashSet<IProject>();

    private final UpdateJob job;
    
    private final IPropertyChangeListener filterPrefListener;
    
    private final Controller.Listener projectRegistryListener;
    
    /**
     * Written in dispose and read in the attach methods, all synchronized on this object, so a
     * recomputation racing with dispose cannot re-register listeners afterwards.
     */
    private boolean disposed;
    
    /**
     * Construction attaches no listeners; startCache must be called before any update can be
     * triggered.
     */
    public ActiveProjectCache( Controller controller )
    {
        this.job = new UpdateJob();
        this.controller = controller;
        this.filterPrefListener = new FilterPreferenceListener();
        this.projectRegistryListener = new ProjectRegistryListener();
        this.projectRegistry = new ProjectRegistry( controller );
    }
    
    public synchronized void dispose()
    {
        disposed = true;
        controller.removeListener( projectRegistryListener );
        PlatformUI.getWorkbench().getWorkingSetManager().removePropertyChangeListener( workingSetListener );
        controller.getSite().getPage().removePostSelectionListener( editorListener );
        Activator.getDefault().getPreferenceStore().removePropertyChangeListener( filterPrefListener );
        projectRegistry.stop();
        job.cancel();
    }

    /**
     * Returns true as soon as one given project is active; an empty collection gives false.
     */
    public boolean hasIntersection( Collection<IProject> projects )
    {
        synchronized ( activeProjects )
        {
            for ( IProject project : projects )
            {
                if ( activeProjects.contains( project ) )
                    return true;
            }
            return false;
        }
    }
    
    /**
     * A copy taken under the lock, so callers can iterate it while the cache keeps changing.
     */
    public IProject[] getActiveProjects()
    {
        synchronized( activeProjects )
        {
            return activeProjects.toArray( new IProject[activeProjects.size()] );
        }
    }
    
    public int getAssignedProjectsSize()
    {
        return projectRegistry.getProjects().size();
    }
    
    public Set<String> getWorkspaceAppIds()
    {
        return projectRegistry.getAppIds();
    }
    
    public String getAppId( IProject project )
    {
        return projectRegistry.getAppId( project );
    }

    public void startCache()
    {
        Activator.getDefault().getPreferenceStore().addPropertyChangeListener( filterPrefListener );
        controller.addListener( projectRegistryListener );
        projectRegistry.start();
    }
    

    /**
     * The new set is computed before taking the lock, then swapped in under it so readers never
     * see a half-filled set; the controller receives the freshly computed set, not the cache
     * itself.
     */
    private void updateCache(String showProjects, String project, String workspace) {
        Set<IProject> newProjects = calculateActiveProjects( showProjects, project, workspace );
        
        synchronized( activeProjects )
        {
            activeProjects.clear();
            activeProjects.addAll( newProjects );
        }
        
        controller.notifyActiveProjectsChanged( newProjects );
    }
    
    /**
     * Reads the three filter preferences at run time, so the job uses their current values rather
     * than those at scheduling time.
     */
    private void updateCache() {
        updateCache(Pref.getShowProjects(), Pref.getProjectSelection(), Pref.getWorkingSetSelection());
    }
    
    private Set<IProject> calculateActiveProjects(String showProjects, String project, String workspace)
    {
        // Both listeners are removed up front and re-attached below only by the modes that need
        // them, so switching from a selection-driven mode to "all" stops reacting to editor and
        // working-set events.
        PlatformUI.getWorkbench().getWorkingSetManager().removePropertyChangeListener( workingSetListener );
        controller.getSite().getPage().removePostSelectionListener( editorListener );
        
        Set<IProject> newProjects = new HashSet<IProject>();
        
        
        // A null or unrecognised mode matches no branch and leaves the active set empty.
        if ( "all".equals( showProjects) )
        {
            // Show everything
            for ( IProject prj : ResourcesPlugin.getWorkspace().getRoot().getProjects() )
            {
                if (prj.isOpen())
                {
                    newProjects.add( prj );
                }
            }
        }
        else if ( "project".equals( showProjects ) )
        {            
            // Show only a specific project
            
            String showSelectedProjectName = project;
            if ( showSelectedProjectName != null )
            {
                // getProject returns a handle even for a name with no project behind it; the
                // isOpen check is what drops such names.
                IProject prj = ResourcesPlugin.getWorkspace().getRoot().getProject(
                                                                                                     showSelectedProjectName );
                if ( prj != null && prj.isOpen() )
                {
                    newProjects.add( prj );
                }
            }
            
        }
        else if ( "workset".equals( showProjects) )
        {
            // Show projects from a working set
            
            String showSelectedWorkingSet = workspace;
            IWorkingSetManager manager = PlatformUI.getWorkbench().getWorkingSetManager();
            // With no working set name, nothing is added and no working-set listener is attached.
            if ( showSelectedWorkingSet != null )
            {
                IWorkingSet ws = manager.getWorkingSet( showSelectedWorkingSet );
                if ( ws != null )
                {
                    for ( IAdaptable adapt : ws.getElements() )
                    {
                        IProject prj = adapt.getAdapter( IProject.class );
                        if ( prj != null && prj.exists() && prj.isOpen() )
                        {
                            newProjects.add( prj );                            
                        }
                    }
                }
                
                // Add a listener just in case the working sets change
                attachWorkingSetListener();
            }
        }
        else if ( "currentWorkset".equals( showProjects) )
        {
            // Show only 'current' workset
            
            
            
            IWorkbenchPart part = controller.getSite().getPage().getActivePart();
            // When this view itself is active, its selection says nothing about the user's
            // project, so the active editor is used instead.
            if (part == controller.getPart())
                part = controller.getSite().getPage().getActiveEditor();
            
            final Set<IProject> currents = new HashSet<IProject>();
            
            final ISelection sel[] = new ISelection[1];
            // This runs from the update job, off the UI thread, so the page selection is fetched
            // synchronously on the display thread.
            Display.getDefault().syncExec( new Runnable(){ 
                public void run()
                {
                    sel[0] = controller.getSite().getPage().getSelection();                    
                }} );
            
            currents.addAll( projectsToAdapt( part, sel[0] ) );
            
            
            IWorkingSetManager manager = PlatformUI.getWorkbench().getWorkingSetManager();
            // With nothing selected the set stays empty, but the listeners below are still
            // attached so a later selection can fill it.
            if ( !currents.isEmpty() )
            {
                // Starts as every registry project and loses each project seen in working sets
                // scanned before any match; if no working set holds a selected project, it becomes
                // the result. Example: with registry {A,B,C} and one working set {A,B}, selecting
                // C finds no match and leaves {C}, so C is shown, while selecting A gives {A,B}.
                Set<IProject> missingProjects = new HashSet<IProject>( projectRegistry.getProjects() );
                for ( IWorkingSet ws : manager.getWorkingSets() )
                {
                    List<IProject> temp = new ArrayList<IProject>();
                    boolean found = false;
                    for ( IAdaptable adapt : ws.getElements() )
                    {
                        IProject prj = adapt.getAdapter( IProject.class );
                        if ( prj != null && prj.exists() && prj.isOpen() )
                        {
                            temp.add( prj );
                         
                            // Once this set is known to match, its remaining projects are only
                            // collected; removals also stop once an earlier set has matched, since
                            // the fallback is then unused.
                            if ( !found )
                            {
                                if (currents.contains( prj ))
                                    found = true;
                                else if (newProjects.isEmpty())
                                    missingProjects.remove( prj );
                            }
                        }
                    }
                    
                    // Every working set that holds a selected project is added whole, so a project
                    // in several sets pulls in all of them.
                    if (found)
                        newProjects.addAll( temp );
                }
                
                if ( newProjects.isEmpty() )
                {
                    newProjects.addAll( missingProjects );
                }
            }
            
            // Add a listener to the site so we know when the user changes editors,
            // or views
            attachEditorListener();

            // Add a listener just in case the working sets change
            attachWorkingSetListener();
            
        }
        else if ( "currentProject".equals( showProjects) )
        {            
            // Show only project based on selection
            
            IWorkbenchPart part = controller.getSite().getPage().getActivePart();
            if (part == controller.getPart())
                part = controller.getSite().getPage().getActiveEditor();
            
            final ISelection sel[] = new ISelection[1];
            Display.getDefault().syncExec( new Runnable(){ 
                public void run()
                {
                    sel[0] = controller.getSite().getPage().getSelection();                    
                }} );
            
            newProjects.addAll( projectsToAdapt( part, sel[0] ) );
            
            // Add a listener to the site so we know when the user changes editors,
            // or views
            attachEditorListener();
            
        }
        
        // Filter the list to include only those projects known to the project registry
        newProjects.retainAll( projectRegistry.getProjects() );
        
        return newProjects;
    }
    
    /**
     * Synchronized with dispose so the disposed check and the add happen as one step.
     */
    private synchronized void attachEditorListener()
    {
        if ( !disposed )
            controller.getSite().getPage().addPostSelectionListener( editorListener );
    }
    
    private synchronized void attachWorkingSetListener()
    {
        if ( !disposed )
            PlatformUI.getWorkbench().getWorkingSetManager().addPropertyChangeListener( workingSetListener );
    }
    
    /**
     * An editor part wins over the selection: its input is adapted and the selection is ignored;
     * otherwise every element of a structured selection is tried. Elements adapting to no resource
     * are skipped, so the result may be empty.
     */
    private Set<IProject> projectsToAdapt( IWorkbenchPart part, ISelection selection )
    {
        List<Object> objectsToAdapt = new ArrayList<Object>();
        if ( part instanceof IEditorPart )
        {
            IEditorPart editor = (IEditorPart) part;
            objectsToAdapt.add( editor.getEditorInput() );
        }
        else if ( selection instanceof IStructuredSelection )
        {
            IStructuredSelection sel = (IStructuredSelection) selection;
            Iterator<?> iterator = sel.iterator();
            while ( iterator.hasNext() )
            {
                Object object = (Object) iterator.next();
                objectsToAdapt.add( object );
            }
        }

        // Iterate over the adaptables and extract any IFiles, then extract the projects for use below
        Set<IProject> toRet = new HashSet<IProject>();
        for ( Object obj : objectsToAdapt )
        {
            if ( obj instanceof IAdaptable )
            {
                IResource resource = ( (IAdaptable) obj ).getAdapter( IResource.class );
                // Falls back to IFile for objects that adapt to a file but not to the general
                // resource type.
                if (resource == null)
                    resource = (IResource) ( (IAdaptable) obj ).getAdapter( IFile.class );
                
                if (resource != null && resource.getProject() != null )
                    toRet.add( resource.getProject() );
            }
        }
        
        return toRet;
    }
    
    /**
     * Reacts only while this view is visible and the selection came from another part, and ignores
     * selections yielding no projects, so clicking non-resource items keeps the current set. The
     * comparison with the cache is left to a job.
     */
    private final ISelectionListener editorListener = new ISelectionListener()
    {
        public void selectionChanged( IWorkbenchPart part, ISelection selection )
        {
            // Ignore if the user is working with us.  the user
            // navigating throughout the console must not count!
            if ( part != controller.getPart()
                && controller.getSite().getPage().isPartVisible( controller.getPart() ))
            {
                Set<IProject> prjs = projectsToAdapt( part, selection );
                if (prjs.size() == 0)
                    return;
                
                new SelectionChangeJob( prjs ).schedule();
            }
        }
    };
    
    /**
     * Adding, removing or changing working sets, or installing or uninstalling an updater,
     * schedules a full recomputation; other property events are ignored.
     */
    private final IPropertyChangeListener workingSetListener = new IPropertyChangeListener()
    {
        public void propertyChange( PropertyChangeEvent event )
        {
            if( IWorkingSetManager.CHANGE_WORKING_SET_ADD.equals( event.getProperty() ) ||
                IWorkingSetManager.CHANGE_WORKING_SET_REMOVE.equals( event.getProperty() ) ||
                IWorkingSetManager.CHANGE_WORKING_SET_CONTENT_CHANGE.equals( event.getProperty() ) ||
                IWorkingSetManager.CHANGE_WORKING_SET_UPDATER_INSTALLED.equals( event.getProperty() ) ||
                IWorkingSetManager.CHANGE_WORKING_SET_UPDATER_UNINSTALLED.equals( event.getProperty() ) )
            {
                job.schedule( BASE_UPDATE_DELAY );
            }
            
        }
    };

    /**
     * A new project may fall inside the current filter, so additions need a full recomputation,
     * while removals are applied directly to the cache. The controller is notified with a copy
     * only if an active project was actually removed, and the call is made while the cache lock is
     * held.
     */
    private class ProjectRegistryListener implements Controller.Listener
    {
        public void elementChanged( Controller.ListenerEvent event )
        {
            if ( Controller.Type.PROJECTS_ADDED == event.type )
            {
                // Update the active projects cache just in case one of these changes affects our 
                // project list
                job.schedule( BASE_UPDATE_DELAY );
            }
            else if ( Controller.Type.PROJECTS_REMOVED == event.type )
            {
                // See if any of the removed projects have been marked active.  If so, remove them and notify any
                // listeners.
                synchronized ( activeProjects )
                {
                    if ( activeProjects.removeAll( event.getElements( IProject.class ) ) )
                    {
                        controller.notifyActiveProjectsChanged( new HashSet<IProject>( activeProjects ) );
                    }
                }
            }
        }        
    }
    
    private class FilterPreferenceListener implements IPropertyChangeListener
    {
        private final Set<String> filterProps = new HashSet<String>( Arrays.asList( 
                                                                                   "showProjects",
                                                                                   "selectedProject",
                                                                                   "selectedWorkset" ) );
        
        public void propertyChange( PropertyChangeEvent event )
        {
            // Reschedules only on a real change, with either side allowed to be null: old null and
            // new "all" counts as a change, equal values on both sides do not.
            if ( filterProps.contains( event.getProperty() ) )
            {
                Object oldValue = event.getOldValue();
                Object newValue = event.getNewValue();
                if ( ( newValue != null && !newValue.equals( oldValue ) ) || ( oldValue != null && !oldValue.equals( newValue ) ) )
                    job.schedule( BASE_UPDATE_DELAY );
            }
        }        
    }
        
    /**
     * A system job, so it stays out of the user's progress views by default; every trigger in this
     * class schedules this one instance rather than creating new jobs.
     */
    private class UpdateJob extends Job
    {

        public UpdateJob()
        {
            super( "" );
            setSystem( true );
        }

        @Override
        protected IStatus run( IProgressMonitor monitor )
        {
            updateCache();
            
            return Status.OK_STATUS;
        }

    }
    
    /**
     * Checks whether a selection would change the active set before paying for a full update. The
     * sets count as equal when their sizes match and neither holds elements outside the other.
     * Example: active {A} with selected {A} returns without scheduling, while selected {B} or
     * {A,B} schedules the update. The check modifies the collection passed in.
     */
    private class SelectionChangeJob extends Job
    {
        private Collection<IProject> projects;

        public SelectionChangeJob( Collection<IProject> projects )
        {
            super( "" );
            setSystem( true );
            this.projects = projects;
        }
        @Override
        protected IStatus run( IProgressMonitor monitor )
        {
            synchronized( activeProjects )
            {
                Set<IProject> currents = new HashSet<IProject>( activeProjects );
                if ( currents.size() == projects.size() )
                {
                    currents.removeAll( projects );
                    projects.removeAll( activeProjects );
                    if ( currents.size() == 0 && projects.size() == 0 )
                    {
                        return Status.OK_STATUS;
                    }
                }
                
                // The recomputation reads the page selection again, so the projects given to this
                // job serve only for the comparison above.
                job.schedule( BASE_UPDATE_DELAY );
            }     
            return Status.OK_STATUS;
        }

    }
}
