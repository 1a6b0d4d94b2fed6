/*
 * Shows a centered, wrapping link explaining that no projects are open, with an anchor that leads
 * to configuration. registerListeners attaches the click handling and goes through checkWidget, so
 * it fails on a disposed widget or when called off the UI thread.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.messages;

import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.BaseComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class NoOpenProjectsMessageComposite
    extends BaseComposite
{
  private Link link;

  public NoOpenProjectsMessageComposite(Composite parent, int style) {
    super(parent, style);
    createNoOpenProjectMessage();
  }

  private void createNoOpenProjectMessage() {
    link = new Link(this, SWT.WRAP);
    link.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
    link.setText(Messages.NoOpenProjectsMessageComposite_noOpenProjectsMessage);
    StylesUtils.updateForegroundColor(link);
  }

  public void registerListeners(final ComponentInformationController controller) {
    checkWidget();
    link.addListener(SWT.Selection, event -> {
      String data = "";
      // Only the anchor whose text equals the config link message maps to CONFIG; any other anchor
      // passes an empty string to handleLink.
      if (event.text.equals(Messages.NoOpenProjectsMessageComposite_configLink)) {
        data = "CONFIG";
      }
      controller.handleLink(data.toString());
    });
  }
}
