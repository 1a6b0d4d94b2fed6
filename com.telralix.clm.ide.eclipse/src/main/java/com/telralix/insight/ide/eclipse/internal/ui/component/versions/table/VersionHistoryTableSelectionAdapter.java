/*
 * Listens on one column header, holding that column's index, the table's shared comparator and the
 * viewer. A click updates the comparator's sort state and refreshes the viewer.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.versions.table;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This class reacts to selection of the table header to toggle sort column and order and refresh the table.
 * 
 */
public class VersionHistoryTableSelectionAdapter
    extends SelectionAdapter
{

    private final int index;

    private final VersionHistoryTableComparator comparator;

    private final VersionHistoryTableViewer tableViewer;

    VersionHistoryTableSelectionAdapter( final int index,
                                         final VersionHistoryTableComparator comparator,
                                         final VersionHistoryTableViewer tableViewer )
    {
        this.index = index;
        this.comparator = comparator;
        this.tableViewer = tableViewer;
    }

    @Override
    public void widgetSelected( final SelectionEvent e )
    {
        // A click on the current sort column flips the direction, and a click on any other column
        // starts it ascending; for example, with column 0 ascending, clicking column 0 gives
        // descending, and clicking column 2 gives column 2 ascending.
        comparator.setSort( index, comparator.getColumn() == index ? !comparator.isAscending() : true );
        // false re-sorts the rows without updating the labels of existing rows.
        tableViewer.refresh( false );
    }
}
