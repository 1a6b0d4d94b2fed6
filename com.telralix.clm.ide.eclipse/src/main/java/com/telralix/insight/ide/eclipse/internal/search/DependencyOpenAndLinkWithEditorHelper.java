/*
 * Turns a double-click or open request in the dependency search result tree into an editor opening
 * at the place the dependency is declared. handleOpen reads a single selected element and picks an
 * action by its result type: a POM entry is matched against the owning Maven project's
 * dependencies in a background Job, and its source location is then opened on the UI thread
 * through a POM editor extension. Workspace files are opened directly, remote POMs go through
 * MavenHelper, and build-path results open the Java Build Path property page. Link-with-editor is
 * turned off, and any other element is expanded or collapsed.
 */
package com.telralix.insight.ide.eclipse.internal.search;

import com.telralix.clm.ide.eclipse.m2e.api.IPomEditorHelper;
import com.telralix.insight.ide.eclipse.Activator;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.helpers.MavenHelper;

import java.util.List;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.InputLocation;
import org.apache.maven.model.Model;
import org.apache.maven.project.MavenProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.OpenAndLinkWithEditorHelper;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * A helper used to map a dependencies selection to the dependency in the POM
 */
public final class DependencyOpenAndLinkWithEditorHelper extends OpenAndLinkWithEditorHelper {

    /**
     * The same viewer given to the superclass; handleOpen needs it to read the live tree items and
     * their parents and to toggle expansion.
     */
    private TreeViewer viewer;

    /**
     * Create an open and edit helper
     * 
     * @param viewer viewer
     */
    public DependencyOpenAndLinkWithEditorHelper( TreeViewer viewer )
    {
        super( viewer );
        this.viewer = viewer;
    }

    @Override
    protected void activate( ISelection selection )
    {
        // OpenStrategy's open method is global, so the current mode is saved here and restored in
        // the finally block, even if handleOpen throws.
        int currentMode = OpenStrategy.getOpenMethod();
        try {
            OpenStrategy.setOpenMethod( OpenStrategy.DOUBLE_CLICK );
            handleOpen( selection );
        } finally {
            OpenStrategy.setOpenMethod( currentMode );
        }
    }

    /**
     * Selection changes never move any editor; only explicit open requests reach handleOpen.
     */
    @Override
    protected void linkToEditor( ISelection selection )
    {
        // ignore
    }

    @Override
    protected void open( ISelection selection, boolean activate )
    {
        // ignore activate semantics
        handleOpen( selection );
    }

    /**
     * @param selection to open
     */
    public void handleOpen( ISelection selection ){
        // Selections that are not structured, or that hold zero or more than one element, are
        // ignored with no feedback.
        if ( !( selection instanceof IStructuredSelection ) )
        {
            return;
        }

        if ( ((IStructuredSelection)selection).size() != 1 ){
            return;
        }
        
        Object selected = ((IStructuredSelection) selection).getFirstElement();

        
        try
        {
            // A PomTuple gives only an artifact key; the POM it belongs to is known from its
            // parent node in the tree, so the matching TreeItem must be found first.
            if (selected instanceof DependencySearchQuery.PomTuple){
                // We find a selection that actually is in the tree
                for (TreeItem item : this.viewer.getTree().getSelection()){
                    // Identity comparison: only the tree item that holds this exact selected
                    // object counts, so its parent is the node for the right POM.
                    if (item.getData() == selected){
                        final DependencySearchQuery.PomTuple sel = (DependencySearchQuery.PomTuple) selected;
                        // The parent's data is cast to IResource and its project is used to look
                        // up the m2e facade, so a top-level tuple with no parent item is skipped.
                        TreeItem parent = item.getParentItem();
                        if (parent != null){
                            final IMavenProjectFacade facade = MavenPlugin.getMavenProjectRegistry().getProject(
                                ((IResource)parent.getData()).getProject());
                            if (facade != null){
                                // Loading the Maven project may be slow, so it runs in a Job; the
                                // editor itself is opened later on the UI thread by open().
                                new Job(Messages.DependencyOpenAndLinkWithEditorHelper_openPomJobName)
                                {
                                    @Override
                                    protected IStatus run( IProgressMonitor monitor )
                                    {
                                        MavenProject project;
                                        try
                                        {
                                            project = facade.getMavenProject( new NullProgressMonitor() );
                                        }
                                        catch ( CoreException e )
                                        {
                                            // A failed project load ends the job with the
                                            // exception's own status rather than opening anything.
                                            return e.getStatus();
                                        }
                                        Model model = project.getModel();
                                        final List<Dependency> dependencies = model.getDependencies();
                                        if (dependencies != null){
                                            for (Dependency dependency : dependencies){
                                                // Dependencies are matched by groupId and artifactId
                                                // only, so the version is ignored; the first match
                                                // wins because of the break, and the job still
                                                // returns OK if nothing matched.
                                                if (dependency.getArtifactId().equals( sel.getKey().getArtifactId() ) && 
                                                    dependency.getGroupId().equals( sel.getKey().getGroupId() )){
                                                    // The location recorded for the artifactId element
                                                    // is passed on, so the editor lands on that element
                                                    // of the matching dependency.
                                                    open( dependency.getLocation("artifactId"), project);
                                                    break;
                                                }
                                            }
                                        }
                                        return Status.OK_STATUS;
                                    }}.schedule();
                            }else {
                                // Without a Maven facade, the parent's resource is opened as a
                                // plain file and an error is shown, since the dependency cannot be
                                // located inside it.
                                IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), 
                                    (IFile)parent.getData());
                                StatusManager.getManager().handle(new Status( IStatus.ERROR, "com.telralix.clm.ide.eclipse",
                                    Messages.DependencyOpenAndLinkWithEditorHelper_failedLoadingMavenProject), StatusManager.SHOW);
                                return;
                            }
                        }
                    }
                }
                
            }
            // The result's file is opened in its default editor in the active workbench page.
            if (selected instanceof DependencySearchQuery.IFileResult){
                IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), 
                    ((DependencySearchQuery.IFileResult) selected).getFile());
            }
	        if ( selected instanceof IFile )
	        {
	            IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), (IFile) selected);
	            return;
	        } else if ( selected instanceof DependencySearchQuery.RemotePomResult ) {
                // Remote POMs have no workspace file, so the POM is opened through MavenHelper
                // using the tuple's artifact key.
                MavenHelper.openPOM( ((DependencySearchQuery.RemotePomResult)selected).getArtifactKey().getKey());
                ((DependencySearchQuery.RemotePomResult)selected).getArtifactKey();
                return;
	        } else if (selected instanceof DependencySearchQuery.JavaBuildPathSearchResult){
                // Dependencies added with no container are shown by opening the project's Java
                // Build Path property page on the active shell.
                PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
                    ((DependencySearchQuery.JavaBuildPathSearchResult) selected).getProject(), "org.eclipse.jdt.ui.propertyPages.BuildPathsPropertyPage", 
                    null, null).open();
	        } else {
	            // Any other element, for example a PomResult node, toggles between expanded and
	            // collapsed if the viewer reports it can be expanded.
	            if (viewer.isExpandable(selected)){
	                viewer.setExpandedState( selected, !viewer.getExpandedState( selected ) );
	            }
	        }
        } catch (PartInitException e){
            // The message names the selected element by its toString value.
            StatusManager.getManager().handle(new Status( IStatus.ERROR, "com.telralix.clm.ide.eclipse", 
                NLS.bind( Messages.DependencyOpenAndLinkWithEditorHelper_errorOpenPom, selected.toString()), e), 
                StatusManager.SHOW);
        }
    }

    /**
     * Called from the background Job, so the editor work is posted to the display thread with
     * asyncExec and this method returns at once.
     */
    private void open( final InputLocation location, final MavenProject mavenProject )
    {

        try
        {
            PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // The POM editor helper is looked up by extension id each time; a
                                // missing or wrongly typed extension, or a failure while opening,
                                // is caught below and shown as an error.
                                IPomEditorHelper pomEditorHelper = (IPomEditorHelper) Activator.getExtension(
                                    "com.telralix.clm.ide.eclipse.maven.pomeditor" );
                                pomEditorHelper.openXmlEditor( location, mavenProject );
                            }
                            catch ( Exception e )
                            {
                                StatusManager.getManager().handle(
                                    new Status( IStatus.ERROR, "com.telralix.clm.ide.eclipse",
                                                Messages.DependencyOpenAndLinkWithEditorHelper_errorOpeningPom, e ),
                                    StatusManager.SHOW );
                            }

                        }
                    } );

        }
        catch ( SecurityException e )
        {
            // Only a SecurityException raised while posting the runnable is handled here; errors
            // inside the runnable are reported within it.
            StatusManager.getManager().handle( new Status( IStatus.ERROR, "com.telralix.clm.ide.eclipse",
                                                   Messages.DependencyOpenAndLinkWithEditorHelper_errorOpeningPom, e ),
                                               StatusManager.SHOW );
        }

    }
}
