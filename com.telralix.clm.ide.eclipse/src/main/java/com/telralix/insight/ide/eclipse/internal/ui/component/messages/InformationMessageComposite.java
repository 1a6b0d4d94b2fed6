/*
 * Displays one centered, wrapping label in the foreground style, whose text is supplied later
 * through setInformationMessage.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.messages;

import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.BaseComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class InformationMessageComposite
    extends BaseComposite
{
  private Label label;

  public InformationMessageComposite(Composite parent, int style) {
    super(parent, style);
    createInformationMessageContainer();
  }

  private void createInformationMessageContainer() {
    label = new Label(this, SWT.WRAP);
    label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
    StylesUtils.updateForegroundColor(label);
  }

  public void setInformationMessage(final String message) {
    checkWidget();
    label.setText(message);
    // Re-runs the layout so the label is measured again for its new text; without it, the old size
    // can clip a longer message or leave gaps around a shorter one.
    this.layout();
  }
}
