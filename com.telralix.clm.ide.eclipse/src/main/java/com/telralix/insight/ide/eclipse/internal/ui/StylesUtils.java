/*
 * Static helpers that give controls a shared bold font, the system list background color and the
 * system dark gray foreground. All three values are resolved once, when the class loads;
 * Display.getCurrent() returns the display of the calling thread, so the first use must happen on
 * the SWT UI thread.
 */
package com.telralix.insight.ide.eclipse.internal.ui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class StylesUtils {

    private static final String DEFAULT_BOLD = "DEFAULT_BOLD"; //$NON-NLS-1$

    /**
     * System colors belong to the display and are shared, so they are set on controls without
     * being created or disposed here.
     */
    private static final Color BACKGROUND_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);

    private static final Color FOREGROUND_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);

    private static final Font FONT_BOLD = JFaceResources.getFontRegistry().getBold(DEFAULT_BOLD);


    public static void makeBold(Control control) {
        control.setFont(FONT_BOLD);
    }

    public static void updateBackgroundColor(Composite composite) {
        composite.setBackground(BACKGROUND_COLOR);
    }

    public static void updateBackgroundColor(Control control) {
        control.setBackground(BACKGROUND_COLOR);
    }

    public static void updateForegroundColor(Control control) {
        control.setForeground(FOREGROUND_COLOR);
    }

}
