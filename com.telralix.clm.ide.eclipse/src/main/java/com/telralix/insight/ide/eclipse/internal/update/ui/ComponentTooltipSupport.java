/*
 * Supplies hover tooltips for a column viewer's table, replacing the default text tooltip with a
 * UIComponentTooltip whenever the row under the pointer holds a dependency element.
 */
package com.telralix.insight.ide.eclipse.internal.update.ui;

import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ComponentTooltipSupport
    extends ColumnViewerToolTipSupport
{

    protected ComponentTooltipSupport(ColumnViewer viewer, int style, boolean manualActivation)
    {
        super( viewer, style, manualActivation );
    }

    @Override
    protected Composite createToolTipContentArea(Event event, Composite parent)
    {
        // Finds the table row under the pointer from the event coordinates and reads the element
        // bound to it.
        Point pt = new Point( event.x, event.y );
        final Table table = (Table) event.widget;
        TableItem item = table.getItem( pt );
        Object data = item.getData();

        if ( data instanceof UIDependencyElement )
        {
            return new UIComponentTooltip( parent, SWT.NONE, (UIDependencyElement) data );
        }

        return super.createToolTipContentArea( event, parent );
    }

    public static final void enableFor(ColumnViewer viewer)
    {
        // The superclass constructor attaches itself to the viewer, so no reference is kept;
        // NO_RECREATE keeps one tooltip while the pointer stays in the same area, and false makes
        // it appear on hover.
        new ComponentTooltipSupport( viewer, ToolTip.NO_RECREATE, false );
    }
}
