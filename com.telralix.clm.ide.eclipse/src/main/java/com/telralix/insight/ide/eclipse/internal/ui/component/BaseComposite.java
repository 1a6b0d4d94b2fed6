/*
 * Lays out child panels in a single column with no margins or spacing. It shows or hides a child
 * by setting its GridData exclude flag along with its visibility, so a hidden child takes no
 * space. Callers must call layout() afterwards for the change to appear.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BaseComposite extends Composite {

    public BaseComposite(Composite parent, int style) {
        super(parent, style);
        setDefaultLayout();
    }

    protected void setDefaultLayout() {
        GridLayout gl_parent = new GridLayout(1, true);
        gl_parent.verticalSpacing = 0;
        gl_parent.marginWidth = 0;
        gl_parent.marginHeight = 0;
        gl_parent.horizontalSpacing = 0;
        setLayout(gl_parent);
    }

    protected void showComposite(Composite composite) {
        if (composite.isVisible()) {
            return;
        }
        // The child must carry GridData as its layout data: any other type fails the cast, and
        // null fails on the next line.
        GridData layout_data = (GridData) composite.getLayoutData();
        layout_data.exclude = false;
        composite.setVisible(true);
    }

    protected void hideComposite(Composite composite) {
        if (!composite.getVisible()) {
            return;
        }
        GridData layout_data = (GridData) composite.getLayoutData();
        layout_data.exclude = true;
        composite.setVisible(false);
    }
}
