/*
 * Base for the details tables: it sets a ten-column equal-width grid on the given parent and gives
 * subclasses two helpers. One adds a message spanning the whole row, and the other adds a
 * one-pixel gray separator line. Subclasses split the ten columns between their cells.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.details.tables;

import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class BaseTable {

    protected final Composite parent;

    /**
     * Display.getCurrent() returns null off the UI thread, so this class must first be loaded on
     * the UI thread.
     */
    private static final Color SEPARATOR_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);

    public BaseTable(Composite parent) {
        this.parent = parent;
        // Replaces the parent's layout. Each subclass row must add up to 10 column spans.
        this.parent.setLayout(new GridLayout(10, true));

        StylesUtils.updateBackgroundColor(this.parent);
    }

    protected void addMessage(String message) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(message);
        // Spans all 10 columns, so the message takes a full row.
        label.setLayoutData(new GridData(SWT.FILL, SWT.MIN, true, true, 10, 1));

        StylesUtils.updateBackgroundColor(label);
    }

    protected void addSeparator(int horizontalSpan) {
        GridData gl_data = new GridData(SWT.FILL, SWT.MIN, true, false, horizontalSpan, 1);
        // A 1-pixel-high label on which the paint listener draws a gray line across its current
        // width.
        gl_data.heightHint = 1;

        Label separator = new Label(parent, SWT.NONE);
        separator.setLayoutData(gl_data);
        separator.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                gc.setForeground(SEPARATOR_COLOR);
                gc.drawLine(0, 0, separator.getBounds().width, 0);
            }
        });
    }

}
