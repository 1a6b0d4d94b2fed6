/*
 * A JFace table with four columns (version, threat level, breaking changes and popularity) that
 * sorts rows when a header is clicked. The constructor shows headers and grid lines, installs the
 * shared comparator and the content provider, then creates the columns. Each column header gets a
 * selection adapter that holds its index and the same comparator, so all headers share one sort
 * state. On every resize the table layout is rebuilt to split the width by fixed weights.
 * setSelectVersion selects and reveals a row, and registerListeners forwards the first selected
 * row to the controller.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.versions.table;

import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.DelegatingStyledCellLabelProviderWithTooltips;
import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentVersionDetailsModel;
import com.telralix.insight.ide.eclipse.internal.ui.component.versions.table.provider.BreakingChangesLabelProvider;
import com.telralix.insight.ide.eclipse.internal.ui.component.versions.table.provider.PopularityLabelProvider;
import com.telralix.insight.ide.eclipse.internal.ui.component.versions.table.provider.ThreatLevelLabelProvider;
import com.telralix.insight.ide.eclipse.internal.ui.component.versions.table.provider.VersionHistoryProvider;
import com.telralix.insight.ide.eclipse.internal.ui.component.versions.table.provider.VersionLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Viewer to display rows with version information of a component. Clicking a column header sorts the rows by that
 * column.
 * 
 */
public class VersionHistoryTableViewer
    extends TableViewer
{

    /**
     * Header order must match the column index constants and the comparator list order.
     */
    private static final String[] HEADERS =
        new String[] { Messages.VersionHistoryTableViewer_versionColumn,
            Messages.VersionHistoryTableViewer_threatLevelColumn,
            Messages.VersionHistoryTableViewer_breakingChangesColumn, Messages.VersionHistoryTableViewer_popularityColumn, };

    /**
     * Package-private so the comparator can use the same indices.
     */
    static final int VERSION_COLUMN = 0;

    static final int THREAT_COLUMN = 1;

    static final int BREAKING_CHANGES_COLUMN = 2;

    static final int POPULARITY_COLUMN = 3;

    private List<TableViewerColumn> columns = new ArrayList<TableViewerColumn>();

    private final VersionHistoryTableComparator comparator = new VersionHistoryTableComparator();

    public VersionHistoryTableViewer( final Composite parent, final int style )
    {

        super( parent, style );

        // Enables per-cell tooltips, which the version column's tooltip-aware label provider
        // relies on.
        ColumnViewerToolTipSupport.enableFor( this );

        getTable().setHeaderVisible( true );
        getTable().setLinesVisible( true );

        configureDefaultOrder();
        createColumns();
        addControlListener();
    }

    private void configureDefaultOrder()
    {
        // The table starts sorted by version, ascending.
        comparator.setSort( VERSION_COLUMN, true );
        setComparator( comparator );

        setContentProvider( new VersionHistoryProvider() );
    }

    private void createColumns()
    {

        columns.add( createTableViewerColumn( VERSION_COLUMN,
                                              new DelegatingStyledCellLabelProviderWithTooltips( new VersionLabelProvider() ) ) );

        columns.add( createTableViewerColumn( THREAT_COLUMN,
                                              new DelegatingStyledCellLabelProvider( new ThreatLevelLabelProvider() ) ) );

        columns.add( createTableViewerColumn( BREAKING_CHANGES_COLUMN,
                                              new DelegatingStyledCellLabelProvider( new BreakingChangesLabelProvider() ) ) );

        columns.add( createTableViewerColumn( POPULARITY_COLUMN,
                                              new PopularityLabelProvider() ) );
    }

    private <T extends CellLabelProvider> TableViewerColumn createTableViewerColumn( final int index,
                                                                                     final T provider )
    {
        // Columns are created in index order 0 to 3, so each column's position equals its index.
        final TableViewerColumn column = new TableViewerColumn( this, SWT.LEFT, index );
        // The adapter receives this viewer's single comparator instance, so a click on one header
        // changes the sort state seen by all columns.
        column.getColumn().addSelectionListener( new VersionHistoryTableSelectionAdapter( index, comparator, this ) );
        column.getColumn().setText( HEADERS[index] );
        column.setLabelProvider( provider );
        return column;
    }

    private void addControlListener()
    {
        final Table table = getTable();
        table.addControlListener( new ControlListener()
        {
            @Override
            public void controlResized( final ControlEvent unused )
            {
                // Rebuilds the column widths on every resize so they keep their proportions.
                updateTableLayout();
            }

            @Override
            public void controlMoved( final ControlEvent unused )
            {
            }
        } );
    }

    private void updateTableLayout()
    {
        // Weights 30, 25, 25 and 20 total 100, so a 400-pixel-wide table gives about 120, 100, 100
        // and 80 pixels; true lets the user drag the columns wider or narrower.
        final TableLayout tableLayout = new TableLayout();
        tableLayout.addColumnData( new ColumnWeightData( 30, true ) );
        tableLayout.addColumnData( new ColumnWeightData( 25, true ) );
        tableLayout.addColumnData( new ColumnWeightData( 25, true ) );
        tableLayout.addColumnData( new ColumnWeightData( 20, true ) );
        getTable().setLayout( tableLayout );
    }

    public void setSelectVersion( final ComponentVersionDetailsModel componentVersion )
    {

        final StructuredSelection structuredSelection = new StructuredSelection( componentVersion );
        // true scrolls the row into view. JFace setSelection also notifies selection-changed
        // listeners, so once registerListeners has run, this makes the controller load that
        // version's details.
        setSelection( structuredSelection, true );
    }

    public void registerListeners( final ComponentInformationController controller )
    {
        addSelectionChangedListener( new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged( final SelectionChangedEvent event )
            {
                // An empty selection gives a null first element, which the instanceof check below
                // skips.
                final IStructuredSelection selection = getStructuredSelection();
                final Object firstElement = selection.getFirstElement();
                if ( firstElement instanceof ComponentVersionDetailsModel )
                {
                    final ComponentVersionDetailsModel data = (ComponentVersionDetailsModel) firstElement;
                    controller.loadDetailsForVersion( data );
                }
            }
        } );
    }

}
