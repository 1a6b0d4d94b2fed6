/*
 * Builds a view split by a sash into a dependency table and a component information panel, with a
 * status link above both, and keeps them in step through one shared Controller. The controller's
 * provider reads the table's current selection and this part's site, so the table, the actions and
 * the panel all see the same current element. After creation, controller events drive the view:
 * list changes schedule a delayed status refresh, selection changes update action enablement, and
 * project or server events reload the input or swap the configure icon. Updates made from those
 * events are posted to the UI thread with asyncExec, so handlers may be reached from a background
 * job. createPartControl must run first, because the handlers use the fields it sets.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import com.telralix.insight.ide.eclipse.Activator;
import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.helpers.MavenHelper;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClientManager;
import com.telralix.insight.ide.eclipse.internal.rest.UserInteraction;
import com.telralix.insight.ide.eclipse.internal.search.DependencySearchQuery;
import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;
import com.telralix.insight.ide.eclipse.internal.ui.component.SWTComponentInformationComposite;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ltk.internal.core.refactoring.RefactoringCorePlugin;
import org.eclipse.m2e.core.ui.internal.MavenImages;
import org.eclipse.osgi.util.NLS;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.ViewPart;

/**
 * The DependenciesView shows component and version information based on project selection.
 */
public class DependenciesView
    extends ViewPart
{
    /**
     * Width in pixels of the draggable bar between the two sash panes.
     */
    private static final int SASH_SPLITTER_WIDTH = 12;

    private OpenArtifactViewAction openArtifactView;

    private OpenPomAction openPom;

    private Action locate;

    private Composite compSelected;

    /**
     * The provider reads artifactTable only when it is called, so it works only after
     * createPartControl has built the table; getPart hands out this view itself.
     */
    private final Controller controller = new Controller( new Controller.Provider()
    {
        public UIDependencyElement getCurrentDependencyElement()
        {
            return artifactTable.getCurrentlySelectedUIDependencyElement();
        }

        public IWorkbenchSite getSite()
        {
            return DependenciesView.this.getSite();
        }

        public IWorkbenchPart getPart()
        {
            return DependenciesView.this;
        }
    } );

    private Composite compLeft;

    private SashForm divSashForm;

    /**
     * Memento passed to init, kept so createPartControl can restore the sash weights; null when
     * the view has no saved state.
     */
    private IMemento fMemento;

    private Action actionFilter;

    /**
     * A Link rather than a label, so clicking the status text opens the configure dialog.
     */
    private Link lblStatus;

    private UndoActionHandler undoAction;

    private RedoActionHandler redoAction;

    /**
     * Undo context of this view; it also matches the refactoring undo context, so undo and redo
     * here also reach refactoring operations.
     */
    private ObjectUndoContext undoContext;

    private Action helpAction;

    private Action actionConfig;

    private Action actionRefresh;

    private SWTComponentInformationComposite componentInformationPanel;

    private ComponentInformationController componentInformationController;

    private ArtifactTableViewer artifactTable;

    /**
     * Only forwards to updateStatusLabel; list-change events schedule it with a delay instead of
     * recounting inside the event handler.
     */
    private final Job statusLabelUpdateJob = new Job( "" ) //$NON-NLS-1$
    {
        @Override
        protected IStatus run( IProgressMonitor monitor )
        {
            updateStatusLabel();
            return Status.OK_STATUS;
        }
    };

    public DependenciesView()
    {
        // System jobs are not shown in the progress UI, so status refreshes do not appear as user
        // work.
        statusLabelUpdateJob.setSystem( true );
    }

    @Override
    public void createPartControl( Composite parent )
    {
        // Zero margins and spacing let the status link and the sash reach the edges of the view.
        final GridLayout gl_parent = new GridLayout( 1, false );
        gl_parent.verticalSpacing = 0;
        gl_parent.marginWidth = 0;
        gl_parent.marginHeight = 0;
        gl_parent.horizontalSpacing = 0;
        parent.setLayout( gl_parent );

        parent.setBackground( parent.getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );

        // The link fills the width but takes only its preferred height; the sash below grabs the
        // remaining space.
        lblStatus = new Link( parent, SWT.NONE );
        lblStatus.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false, 1, 1 ) );
        lblStatus.addSelectionListener( new SelectionAdapter()
        {

            @Override
            public void widgetSelected( SelectionEvent e )
            {
                // actionConfig is assigned by createToolbar later in createPartControl, before any
                // click can reach this listener.
                actionConfig.run();
            }
        } );

        divSashForm = new SashForm( parent, SWT.NONE );
        divSashForm.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 1, 1 ) );
        divSashForm.setSashWidth( SASH_SPLITTER_WIDTH );

        // Registered before the panes are added; it flips the sash orientation to match the
        // parent's shape.
        addResizeListener();

        compLeft = new Composite( divSashForm, SWT.NONE );
        final GridLayout gl_compLeft = new GridLayout( 1, false );
        gl_compLeft.horizontalSpacing = 0;
        gl_compLeft.marginHeight = 0;
        gl_compLeft.marginWidth = 0;
        gl_compLeft.verticalSpacing = 0;
        compLeft.setLayout( gl_compLeft );

        artifactTable = new ArtifactTableViewer( compLeft, controller );
        artifactTable.getControl().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 1, 1 ) );

        // The background color is used to detect whether a dark theme is in place
        final Color color = compLeft.getBackground();
        controller.setDarkThemeInUse( color );

        compSelected = new Composite( divSashForm, SWT.NONE );
        // Two columns with zero margins; the information panel spans both.
        final GridLayout gl_compSelected = new GridLayout( 2, false );
        gl_compSelected.marginWidth = 0;
        gl_compSelected.marginHeight = 0;
        compSelected.setLayout( gl_compSelected );

        componentInformationPanel = new SWTComponentInformationComposite( compSelected, SWT.NONE );

        final GridData gd_avtable = new GridData( SWT.FILL, SWT.FILL, true, true, 2, 1 );
        // Keeps the information panel at least 200 pixels wide.
        gd_avtable.minimumWidth = 200;
        componentInformationPanel.setLayoutData( gd_avtable );

        // The information controller listens to the panel's widgets and, below, to the shared
        // controller, so it reacts to user input and to controller events alike.
        componentInformationController =
            new ComponentInformationController( controller, componentInformationPanel );
        componentInformationPanel.registerListeners( componentInformationController );

        controller.addListener( componentInformationController );

        controller.addListener( new Controller.Listener()
        {
            public void elementChanged( Controller.ListenerEvent event )
            {
                /**
                 * If the artifact table is disposed, stop all processing
                 */
                if ( artifactTable.getControl().isDisposed() )
                {
                    return;
                }
                // Add, update and remove events don't recount at once; they schedule the status
                // job 500 ms ahead.
                if ( event.type == Controller.Type.UPDATED || event.type == Controller.Type.ADDED
                    || event.type == Controller.Type.REMOVED )
                {
                    statusLabelUpdateJob.schedule( 500L );
                }
                else if ( event.type == Controller.Type.SELECTED )
                {
                    // A SELECTED event is expected to carry at least one UIDependencyElement; only
                    // the first is used.
                    final UIDependencyElement el = event.getElements( UIDependencyElement.class ).iterator().next();
                    updateToolbarButtons( el );
                }
                else if ( event.type == Controller.Type.ACTIVE_PROJECTS_CHANGED )
                {
                    updateInput();
                }
                else if ( event.type == Controller.Type.INVALID_APPLICATION_ID
                    || ( event.type == Controller.Type.SERVER_FAILED && event.status != 503 ) )
                {
                    // An invalid application id, or a server failure with any status except 503,
                    // shows the error icon; a 503 failure leaves the icon as it is.
                    setConfigIcon( com.telralix.insight.ide.eclipse.Images.DESC_CONFIG_ERR );
                }
                else if ( event.type == Controller.Type.SERVER_CHANGED || event.type == Controller.Type.NEW_PROVIDER )
                {
                    // A server switch or a new provider resets the configure icon to the normal
                    // image.
                    setConfigIcon( com.telralix.insight.ide.eclipse.Images.getImageDescriptor( "configure.gif" ) ); //$NON-NLS-1$
                }
                else if ( event.type == Controller.Type.PROJECTS_REMOVED )
                {
                    // The error icon is cleared only when there is no server error and no
                    // remaining invalid id still belongs to a workspace project. Example: invalid
                    // {a, b} with workspace ids {c} leaves {} after retainAll, so the normal icon
                    // returns; with workspace ids {b}, {b} remains and the icon is unchanged.
                    if ( !controller.getProvider().hasServerError() )
                    {
                        final Collection<String> invalidAppIds = controller.getProvider().getInvalidApplicationIds();
                        if ( !invalidAppIds.isEmpty() )
                        {
                            final Collection<String> appIds = controller.getCache().getWorkspaceAppIds();
                            invalidAppIds.retainAll( appIds );
                            if ( invalidAppIds.isEmpty() )
                            {
                                setConfigIcon( com.telralix.insight.ide.eclipse.Images.getImageDescriptor( "configure.gif" ) ); //$NON-NLS-1$
                            }
                        }
                    }
                }
                else if ( event.type == Controller.Type.PROJECTS_ADDED )
                {
                    final Collection<String> invalidAppIds = controller.getProvider().getInvalidApplicationIds();
                    // Skipped when there are no invalid ids or the icon already shows the error.
                    // Example: invalid {x}, added projects mapping to y then x; the loop reaches
                    // x, sets the error icon and stops.
                    if ( !invalidAppIds.isEmpty() && !actionConfig.getImageDescriptor().equals( Images.DESC_CONFIG_ERR ) )
                    {
                        final Collection<IProject> projects = event.getElements( IProject.class );
                        for ( final IProject project : projects )
                        {
                            final String appId = controller.getCache().getAppId( project );
                            if ( appId != null && invalidAppIds.contains( appId ) )
                            {
                                setConfigIcon( Images.DESC_CONFIG_ERR );
                                break;
                            }
                        }
                    }
                }
            }
        } );

        // Restores the pane ratio from the memento, defaulting to weights 1 and 2, which gives the
        // table one third.
        divSashForm.setWeights( new int[] { getInteger( "divSashFormWeight0", 1 ), getInteger( "divSashFormWeight1", 2 ) } ); //$NON-NLS-1$ //$NON-NLS-2$

        // The toolbar must come first, because createMenu adds the same action instances to the
        // context menu.
        createToolbar();
        createMenu();
        updateInput();

        undoContext = new ObjectUndoContext( this );
        undoContext.addMatch( RefactoringCorePlugin.getUndoContext() );

        // Registered as the global undo and redo handlers, so the workbench's undo and redo
        // commands act on this context while the view is active.
        undoAction = new UndoActionHandler( getSite(), undoContext );
        redoAction = new RedoActionHandler( getSite(), undoContext );
        IActionBars actionBars = getViewSite().getActionBars();
        actionBars.setGlobalActionHandler( ActionFactory.UNDO.getId(), undoAction );
        actionBars.setGlobalActionHandler( ActionFactory.REDO.getId(), redoAction );
    }

    /**
     * Posts a recount of the status text to the UI thread. all is the larger of the table's item
     * count and the provider's raw count, so filtered never goes negative: 40 raw and 25 shown
     * give all 40 and filtered 15. One active project gets the per-project summary. Otherwise the
     * first match among these is shown: all filtered, no projects assigned, then the multi-project
     * summary.
     */
    private void updateStatusLabel()
    {
        PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable()
        {
            public void run()
            {
                // The view may close before the posted runnable runs, so the table is checked
                // before any widget is touched.
                if ( artifactTable.getControl().isDisposed() )
                {
                    return;
                }
                final IProject[] allProjects = controller.getCache().getActiveProjects();
                final int shown = artifactTable.getTable().getItemCount();
                final int rawCount = controller.getProvider().getRawInputCount();
                final int all = Math.max( shown, rawCount );
                final int filtered = all - shown;

                // The single-project summary wins even when every row is filtered out.
                if ( allProjects.length == 1 )
                {
                    lblStatus.setText( NLS.bind( Messages.DependenciesView_summary2, new Object[] {
                        allProjects[0].getName(), all, shown, filtered } ) );
                }
                else if ( rawCount > 0 && shown == 0 )
                {
                    lblStatus.setText( Messages.DependenciesView_allComponentsFiltered );
                }
                else if ( controller.getCache().getAssignedProjectsSize() == 0 )
                {
                    lblStatus.setText( Messages.DependenciesView_noProjectsAssigned );
                }
                else
                {
                    lblStatus.setText( NLS.bind( Messages.DependenciesView_summary, new Object[] { allProjects.length,
                        all, shown, filtered } ) );
                }
            }
        } );
    }

    /**
     * Creates the view's actions and adds them to the toolbar in display order; openPom, locate
     * and openArtifactView start disabled until a selection event updates them.
     */
    private void createToolbar()
    {
        actionFilter = new Action( Messages.DependenciesView_actionFilter )
        {
            @Override
            public void run()
            {
                final FiltersDialog dialog = new FiltersDialog( PlatformUI.getWorkbench().getDisplay().getActiveShell() );
                dialog.open();
            }
        };

        actionFilter.setImageDescriptor( Images.DESC_FILTER );

        openPom = new OpenPomAction();
        openPom.setEnabled( false );

        locate = new Action( Messages.DependenciesView_actionLocate )
        {
            @Override
            public void runWithEvent( Event event )
            {
                // Does nothing without a current element; otherwise it bumps the client manager's
                // navigation counter and runs the dependency search in the background.
                UIDependencyElement uiDependencyElement = controller.getCurrentDependencyElement();

                if ( uiDependencyElement != null )
                {
                    // Assumes the counter map already holds an entry for NAVIGATION_PERFORMED.
                    InsightClientManager.getInstance().getUserInteractionCountMap().get( UserInteraction.NAVIGATION_PERFORMED ).incrementAndGet();

                    NewSearchUI.runQueryInBackground( new DependencySearchQuery( uiDependencyElement ) );
                }
            }
        };

        locate.setImageDescriptor( Images.getImageDescriptor( "obj16/search.gif" ) ); //$NON-NLS-1$
        locate.setEnabled( false );

        openArtifactView = new OpenArtifactViewAction();
        openArtifactView.setEnabled( false );

        helpAction =
            new Action( Messages.DependenciesView_helpAction, Images.getImageDescriptor( "help.gif" ) ) //$NON-NLS-1$
            {
                @Override
                public void runWithEvent( Event event )
                {
                    final String url = "https://help.example/products/clm/eclipse/home"; //$NON-NLS-1$
                    Activator.openUrl( url, true );
                }
            };


        actionConfig =
            new Action( Messages.DependenciesView_actionConfigure, Images.getImageDescriptor( "configure.gif" ) ) //$NON-NLS-1$
            {
                @Override
                public void run()
                {
                    new ProjectAssociationDialog( PlatformUI.getWorkbench().getDisplay().getActiveShell(), controller ).open();
                }
            };

        actionRefresh =
            new Action( Messages.DependenciesView_actionRefresh, Images.getImageDescriptor( "refresh.gif" ) ) //$NON-NLS-1$
            {
                @Override
                public void run()
                {
                    // Refresh only asks the controller to reset its provider; the view reacts
                    // through whatever events the controller then raises.
                    controller.resetProvider();
                }
            };

        final IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
        toolBarManager.add( openArtifactView );
        toolBarManager.add( openPom );
        toolBarManager.add( locate );
        toolBarManager.add( new Separator() );
        toolBarManager.add( actionFilter );
        toolBarManager.add( actionConfig );
        toolBarManager.add( new Separator() );
        toolBarManager.add( actionRefresh );
        toolBarManager.add( helpAction );
    }

    /**
     * Posts the change to the UI thread and refreshes the action bars so the toolbar redraws. The
     * PROJECTS_ADDED handler compares the current descriptor against DESC_CONFIG_ERR, so the
     * descriptor set here also serves as the error state.
     */
    private void setConfigIcon( final ImageDescriptor desc )
    {
        PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable()
        {

            public void run()
            {
                actionConfig.setImageDescriptor( desc );
                getViewSite().getActionBars().updateActionBars();
            }
        } );
    }

    /**
     * Context menu on the table that reuses the toolbar's action instances, so both share
     * enablement; openPom recomputes its state each time the menu is about to show.
     */
    private void createMenu()
    {
        final MenuManager menuMgr = new MenuManager( "#PopupMenu" ); //$NON-NLS-1$
        menuMgr.addMenuListener( new IMenuListener()
        {
            public void menuAboutToShow( IMenuManager manager )
            {
                openPom.updateEnableState();
            }
        } );

        final Menu fContextMenu = menuMgr.createContextMenu( artifactTable.getTable() );
        artifactTable.getControl().setMenu( fContextMenu );

        menuMgr.add( openArtifactView );
        menuMgr.add( openPom );
        menuMgr.add( locate );
    }

    /**
     * el decides only whether locate is enabled; the other two actions read the controller's
     * current element themselves.
     */
    private void updateToolbarButtons( final UIDependencyElement el )
    {
        PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable()
        {
            public void run()
            {
                openPom.updateEnableState();
                locate.setEnabled( el != null );
                openArtifactView.updateEnableState();

            }
        } );
    }

    @Override
    public void setFocus()
    {
        artifactTable.getControl().setFocus();
    }

    /**
     * Sets the provider as table input again on the UI thread and, if a selection survives, asks
     * the table to select that element's version again.
     */
    private void updateInput()
    {
        PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable()
        {
            public void run()
            {
                artifactTable.setInput( controller.getProvider() );
                if ( artifactTable.getSelection().isEmpty() )
                {
                    return;
                }
                Object element = ( (IStructuredSelection) artifactTable.getSelection() ).getFirstElement();
                if ( element instanceof UIDependencyElement )
                {
                    artifactTable.setSelectVersion( (UIDependencyElement) element );
                }
            }
        } );
        // Runs outside the runnable, but updateStatusLabel posts its own runnable, which is queued
        // after the input update.
        updateStatusLabel();
    }

    /**
     * Switches the sash to vertical when the parent is taller than wide and back to horizontal
     * when it is wider than tall; a square parent keeps its orientation. Example: a 300 by 600
     * parent turns a horizontal sash vertical.
     */
    private void addResizeListener()
    {
        this.divSashForm.addControlListener( new ControlAdapter()
        {
            @Override
            public void controlResized( ControlEvent e )
            {
                final Point size = DependenciesView.this.divSashForm.getParent().getSize();
                if ( size.y > size.x && DependenciesView.this.divSashForm.getOrientation() == SWT.HORIZONTAL )
                {
                    DependenciesView.this.divSashForm.setOrientation( SWT.VERTICAL );
                    DependenciesView.this.divSashForm.layout();
                }
                else if ( size.x > size.y && DependenciesView.this.divSashForm.getOrientation() == SWT.VERTICAL )
                {
                    DependenciesView.this.divSashForm.setOrientation( SWT.HORIZONTAL );
                    DependenciesView.this.divSashForm.layout();
                }

            }
        } );
    }

    /**
     * Saves both sash weights under the keys that getInteger reads back; skipped when
     * artifactTable is null, which means createPartControl never ran.
     */
    @Override
    public void saveState( IMemento memento )
    {
        super.saveState( memento );
        if ( artifactTable != null )
        {
            memento.putInteger( "divSashFormWeight0", divSashForm.getWeights()[0] ); //$NON-NLS-1$
            memento.putInteger( "divSashFormWeight1", divSashForm.getWeights()[1] ); //$NON-NLS-1$
        }
    }

    @Override
    public void init( IViewSite site, IMemento memento )
        throws PartInitException
    {
        // The memento is only stored here and read later, when createPartControl restores the sash
        // weights.
        super.init( site );
        fMemento = memento;
    }

    /**
     * True while the table's content provider or the controller still has jobs running; false once
     * the table is disposed. Assumes the content provider is a DependencyContentProvider.
     */
    public boolean testAreJobsActive()
    {
        if ( !artifactTable.getControl().isDisposed()
            && ( ( (DependencyContentProvider) artifactTable.getContentProvider() ).testHasActiveJobs() || controller.testHasActiveJobs() ) )
        {
            return true;
        }
        return false;
    }

    private int getInteger( String name, int defaultValue )
    {
        // Returns defaultValue when there is no memento or no entry under name.
        return fMemento != null && fMemento.getInteger( name ) != null ? fMemento.getInteger( name ) : defaultValue;
    }

    /**
     * Enabled only when the current element has a Maven artifact key. Opening uses the key's group
     * and artifact ids with the element's current version, not the version held in the key.
     */
    private class OpenPomAction
        extends Action
    {

        private OpenPomAction()
        {
            super( Messages.DependenciesView_actionOpenPOM );
            setImageDescriptor( MavenImages.POM );
        }

        void updateEnableState()
        {
            final UIDependencyElement el = controller.getCurrentDependencyElement();
            setEnabled( el != null && el.getMavenArtifactKey() != null );
        }

        @Override
        public void runWithEvent( Event event )
        {
            UIDependencyElement uiDependencyElement = controller.getCurrentDependencyElement();
            if ( uiDependencyElement != null )
            {
                final ArtifactKey art = uiDependencyElement.getMavenArtifactKey();
                if ( art != null )
                {
                    final String version = uiDependencyElement.getCurrentVersion().toString();
                    MavenHelper.openPOM( art.getGroupId(), art.getArtifactId(), version );
                }
            }
        }
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // The shared controller is disposed after the part itself.
        controller.dispose();
    }

    /**
     * Enabled only when the current element is loaded; running it opens the selected version's
     * details through the information controller.
     */
    private class OpenArtifactViewAction
        extends Action
    {

        public OpenArtifactViewAction()
        {
            super( Messages.DependenciesView_actionOpenDetailView );
            setImageDescriptor( Images.getImageDescriptor( "sonatype_16x16.png" ) ); //$NON-NLS-1$
        }

        @Override
        public void runWithEvent( Event event )
        {
            UIDependencyElement uiDependencyElement = controller.getCurrentDependencyElement();
            if ( uiDependencyElement != null )
            {
                componentInformationController.openSelectedComponetVersionDetails();

            }
        }

        void updateEnableState()
        {
            final UIDependencyElement el = controller.getCurrentDependencyElement();
            setEnabled( el != null && el.isLoaded() );
        }
    }
}
