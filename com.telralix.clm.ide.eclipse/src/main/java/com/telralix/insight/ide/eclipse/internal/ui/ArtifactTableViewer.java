/*
 * Shows dependency elements in a single-selection JFace table with a component column and a
 * fixed-width policy threat icon column. The rows come from the Controller's content provider and
 * are filtered through its active project cache. The Controller is both source and sink: ADDED,
 * REMOVED and UPDATED events schedule a delayed refresh job, NEW_PROVIDER swaps in the new content
 * provider on the UI thread, and local selection changes go back through notifySelected. Sort
 * state lives in ComponentTableComparator, which header clicks change before re-sorting, and the
 * component column is widened to fill what the icon column and vertical scrollbar leave.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.elements.JavaDependencyElement;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;
import com.telralix.insight.ide.eclipse.internal.update.ui.ComponentTooltipSupport;
import com.telralix.insight.ide.eclipse.internal.update.ui.PolicyThreatLabelProvider;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

public class ArtifactTableViewer
    extends TableViewer
{

    /**
     * Column indexes serve both as the comparator's sort key and as the insertion index of the
     * icon column; the component column is created first, so it lands at index 0.
     */
    private static final int COMPONENT_COLUMN = 0;

    private static final int POLICY_COLUMN = 1;

    /** width of the icon columns */
    private static final int ICON_WIDTH = 25;

    /**
     * A single comparator instance is shared by the viewer and every header listener, so a header
     * click changes the same sort state the viewer already uses.
     */
    private final ComponentTableComparator comparator = new ComponentTableComparator();

    private final Table table;

    private final Controller controller;

    private TableViewerColumn columnComponent;

    private final Job refreshJob;

    public ArtifactTableViewer( final Composite parent, final Controller controller )
    {
        super( parent, SWT.SINGLE | SWT.FULL_SELECTION );
        this.controller = controller;
        this.table = getTable();

        // The job runs on a worker thread and then blocks in syncExec until the UI thread has
        // refreshed the viewer; the dispose check covers the table closing between scheduling and
        // running.
        this.refreshJob = new Job( "" )
        {
            @Override
            protected IStatus run( final IProgressMonitor monitor )
            {
                PlatformUI.getWorkbench().getDisplay().syncExec( new Runnable()
                {
                    public void run()
                    {
                        if ( table.isDisposed() )
                        {
                            return; // gone while syncExec ...
                        }

                        refresh();
                    }
                } );
                return Status.OK_STATUS;
            }
        };
        // A system job is not shown to the user in the progress views.
        this.refreshJob.setSystem( true );

        init();

        // The filter captures the Controller's ActiveProjectCache once; resetProvider replaces
        // only the content provider, so this filter stays valid after a provider swap.
        setFilters( new ViewerFilter[] { new Filter( controller.getCache() ) } );

        setContentProvider( controller.getProvider() );
    }

    /**
     * Returns the first selected element only when it is a UIDependencyElement, and null
     * otherwise; SWT.SINGLE allows at most one selected row. The selection listener uses this, so
     * the Controller receives null when the selection clears.
     */
    public UIDependencyElement getCurrentlySelectedUIDependencyElement()
    {
        if ( getSelection() instanceof IStructuredSelection )
        {
            IStructuredSelection sel = (IStructuredSelection) getSelection();

            if ( sel.getFirstElement() != null && sel.getFirstElement() instanceof UIDependencyElement )
            {
                return (UIDependencyElement) sel.getFirstElement();
            }
        }

        return null;
    }

    /**
     * Selects the element and reveals it (true flag); setSelection fires the selection listener
     * installed in init, which reports the element to the Controller as SELECTED.
     */
    public void setSelectVersion( UIDependencyElement element )
    {
        StructuredSelection structuredSelection = new StructuredSelection( element );
        setSelection( structuredSelection, true );

    }

    private void init()
    {
        table.setLinesVisible( false );
        table.setHeaderVisible( true );

        ComponentTooltipSupport.enableFor( this );

        // The initial sort is by the policy column ascending; with the comparator's rules, this
        // puts loaded elements and higher threat levels first.
        comparator.setSort( POLICY_COLUMN, true );
        setComparator( comparator );

        columnComponent = new TableViewerColumn( this, SWT.LEFT );
        // The wrapper would forward tooltips to DependencyLabelProvider, but this override
        // replaces that: JavaDependencyElement rows get empty tooltip text and every other row
        // gets null.
        columnComponent.setLabelProvider( new DelegatingStyledCellLabelProviderWithTooltips( new DependencyLabelProvider() )
        {
            @Override
            public String getToolTipText( Object element )
            {
                if ( element instanceof JavaDependencyElement )
                {
                    return "";
                }
                return null;
            }
        } );

        final TableColumn tcComponent = columnComponent.getColumn();
        tcComponent.setAlignment( SWT.LEFT );

        tcComponent.setText( Messages.ArtifactTableViewer_Component_Title );
        tcComponent.addSelectionListener( new ColumnSelectionAdapter( COMPONENT_COLUMN ) );

        // The icon column is inserted at index POLICY_COLUMN with a header image and tooltip, and
        // its header sorts like the component column.
        createIconColumn( new DelegatingStyledCellLabelProvider( new PolicyThreatLabelProvider() ), Messages.ArtifactTableViewer_Policy_Threat_Tooltip, Images.getImage( "policy-violations.png" ), POLICY_COLUMN );

        // resize the name column to fill in the space left over (if any) by the icons
        table.addControlListener( new ControlAdapter()
        {

            // Each viewer has its own Timer thread; it is cancelled on table dispose so that
            // thread ends with the widget.
            private Timer resizeTimer = new Timer();

            {
                table.addDisposeListener( e -> resizeTimer.cancel() );
            }

            private final int DELAY_MS = 50;

            @Override
            public void controlResized( ControlEvent e )
            {
                // Each resize event schedules its own task 50 ms later. The task runs on the Timer
                // thread, so the widget work is posted to the UI thread with asyncExec and skipped
                // if the table was disposed in between.
                resizeTimer.schedule( new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        Display.getDefault().asyncExec( () -> {
                            if ( table.isDisposed() )
                            {
                                return;
                            }
                            resizeFirstColumn();
                        } );
                    }
                }, DELAY_MS );
            }
        } );

        // also resize the name column the first time the table is painted (the size of the table has been determined
        // at that point)
        table.addListener( SWT.Paint, new Listener()
        {
            // This runs on every paint, not just the first; resizeFirstColumn returns early when
            // the width is already right, and empty tables are skipped.
            public void handleEvent( Event event )
            {
                if ( !table.isDisposed() && table.getItemCount() > 0 )
                {
                    resizeFirstColumn();
                }
            }
        } );

        addSelectionChangedListener( new ISelectionChangedListener()
        {
            public void selectionChanged( final SelectionChangedEvent event )
            {
                // Every selection change, including a cleared one sent as null, is forwarded to
                // the Controller, which passes it to all its listeners as SELECTED.
                controller.notifySelected( getCurrentlySelectedUIDependencyElement() );
            }
        } );

        controller.addListener( new Controller.Listener()
        {
            @Override
            public void elementChanged( Controller.ListenerEvent event )
            {
                // Events arrive on the Controller's notifier thread, not the UI thread, so each
                // branch only hands work to the refresh job or to the display. Element changes
                // refresh after 500 ms; SELECTED and the other types are ignored here.
                switch ( event.getType() )
                {
                case ADDED:
                case REMOVED:
                case UPDATED:
                    refreshJob.schedule( 500 );
                    break;
                case NEW_PROVIDER:
                    PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable()
                    {
                        public void run()
                        {
                            if ( getControl().isDisposed() )
                            {
                                return; // gone while asyncExec ...
                            }
                            // The viewer now reads from the DependencyContentProvider that the
                            // Controller's resetProvider created.
                            setContentProvider( controller.getProvider() );
                        }
                    } );
                    break;
                default:
                    break;
                }
            }
        } );

    }

    /**
     * Adds a non-resizable column of ICON_WIDTH pixels at columnIndex; clicking its header sorts
     * by that same index.
     */
    private TableViewerColumn createIconColumn( DelegatingStyledCellLabelProvider provider, String tooltip, Image image, int columnIndex )
    {
        TableViewerColumn column = new TableViewerColumn( this, SWT.CENTER, columnIndex );
        column.setLabelProvider( provider );

        final TableColumn tcIcons = column.getColumn();
        tcIcons.setResizable( false );
        tcIcons.setAlignment( SWT.CENTER );
        tcIcons.setWidth( ICON_WIDTH );
        tcIcons.setToolTipText( tooltip );
        tcIcons.addSelectionListener( new ColumnSelectionAdapter( columnIndex ) );
        tcIcons.setImage( image );

        return column;
    }

    /**
     * resize the first column to fill in the left over space after determining the size of the other columns (done
     * elsewhere)
     */
    private void resizeFirstColumn()
    {
        // Example: a 500 px table with a 15 px vertical bar gives 500 - 25 - 1 - 15 = 459. A 200
        // px table gives a negative remainder, so the 200 px minimum is used. The scrollbar width
        // is always subtracted.
        Point size = table.getSize();

        int sub = table.getVerticalBar().getSize().x;

        int newWidth = Math.max( 200, size.x - ICON_WIDTH - 1 - sub );

        // Skipping an unchanged width matters because the paint listener calls this on every
        // paint.
        if ( columnComponent.getColumn().getWidth() == newWidth )
        {
            return;
        }

        columnComponent.getColumn().setWidth( newWidth );
    }

    // ------------ classes

    private class ColumnSelectionAdapter
        extends SelectionAdapter
    {
        /**
         * The column index that this header click sorts by.
         */
        private final int index;

        ColumnSelectionAdapter( final int index )
        {
            this.index = index;
        }

        @Override
        public void widgetSelected( final SelectionEvent e )
        {
            // Clicking the current sort column flips the direction, and clicking another column
            // switches to it in ascending order; refresh(false) re-sorts without updating labels.
            comparator.setSort( index, comparator.getColumn() == index ? !comparator.isAscending() : true );
            refresh( false );
        }
    }

    /**
     * Orders UIDependencyElements by the chosen column and then by name; other element types fall
     * back to the default ViewerComparator ordering. Descending order negates the whole result.
     */
    public static class ComponentTableComparator
        extends ViewerComparator
    {
        private int column = 0;

        private boolean ascending = true;

        public void setSort( final int column, final boolean ascending )
        {
            this.column = column;
            this.ascending = ascending;
        }

        public int getColumn()
        {
            return column;
        }

        public boolean isAscending()
        {
            return ascending;
        }

        @Override
        public boolean isSorterProperty( Object element, String property )
        {
            // Returning true for every property means any property update is treated as affecting
            // the sort order.
            return true;
        }

        @Override
        public int compare( Viewer viewer, Object e1, Object e2 )
        {
            if ( e1 instanceof UIDependencyElement && e2 instanceof UIDependencyElement )
            {
                return ( ascending ? 1 : -1 ) * doCompare( (UIDependencyElement) e1, (UIDependencyElement) e2 );
            }
            else
            {
                return super.compare( viewer, e1, e2 );
            }
        }

        /**
         * For the policy column, loaded elements come before unloaded ones and higher threat comes
         * before lower. Every column ends with the name comparison, so COMPONENT_COLUMN compares
         * names only.
         */
        private int doCompare( UIDependencyElement e1, UIDependencyElement e2 )
        {
            int rel = 0;

            if ( column == POLICY_COLUMN )
            {
                // Sort by loaded first
                rel = compareLoaded( e1, e2 );

                // Sort by threat level
                if ( rel == 0 )
                {
                    rel = comparePolicyThreat( e1, e2 );

                    if ( rel == 0 )
                    {
                        rel = comparePolicyThreat( e1, e2 );
                    }
                }
            }

            // Sort by name
            if ( rel == 0 )
            {
                rel = compareName( e1, e2 );
            }

            return rel;
        }

        @SuppressWarnings( "unchecked" )
        private int compareName( UIDependencyElement e1, UIDependencyElement e2 )
        {
            // Names are compared ignoring case. Equal names fall back to the current versions, and a
            // missing version sorts after any known one.
            int name = e1.getName().compareToIgnoreCase( e2.getName() );
            if ( name == 0 )
            {
                if ( e1.getCurrentVersion() != null )
                {
                    return e2.getCurrentVersion() == null ? -1 : e1.getCurrentVersion().compareTo( e2.getCurrentVersion() );
                }
                else if ( e2.getCurrentVersion() != null )
                {
                    return 1;
                }
            }
            return name;
        }

        private int compareLoaded( UIDependencyElement e1, UIDependencyElement e2 )
        {
            // Loaded counts as 1, and loaded2 - loaded1 gives -1 when only e1 is loaded, so in
            // ascending order loaded elements come first.
            int loaded1 = e1.isLoaded() ? 1 : 0;
            int loaded2 = e2.isLoaded() ? 1 : 0;

            return loaded2 - loaded1;
        }

        private int comparePolicyThreat( UIDependencyElement e1, UIDependencyElement e2 )
        {
            Integer e1Threat = e1.getPolicyThreatLevel();
            Integer e2Threat = e2.getPolicyThreatLevel();
            // A null threat level sorts after any known level; otherwise e2 - e1 orders from high
            // to low. For example, e1 = 7 and e2 = 3 gives -4, which puts e1 first in ascending
            // order.
            if ( e1Threat == null )
            {
                return e2Threat == null ? 0 : 1;
            }
            return e2Threat == null ? -1 : e2Threat - e1Threat;
        }
    }
}
