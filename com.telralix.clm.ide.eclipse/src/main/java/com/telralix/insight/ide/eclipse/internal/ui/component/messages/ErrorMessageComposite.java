/*
 * Shows a bold error heading above a wrapping, multi-line link text whose anchors lead to
 * configuration or support. The constructor places an empty filler label before and after the
 * message. registerListeners turns a clicked anchor into a keyword for the controller, and
 * checkWidget makes it fail on a disposed widget or off the UI thread.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.messages;

import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.BaseComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class ErrorMessageComposite
    extends BaseComposite
{
  private Label header;

  private Link link;

  public ErrorMessageComposite(Composite parent, int style) {
    super(parent, style);
    // The filler labels grab the spare space in both directions, so the heading and link sit
    // between them instead of stretching.
    createEmptySeparator(1);
    createErrorMessage();
    createEmptySeparator(1);
  }

  private void createErrorMessage() {
    header = new Label(this, SWT.NONE);
    header.setText(Messages.ErrorMessageComposite_errorMessageHeader);
    header.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false, 1, 1));

    link = new Link(this, SWT.MULTI | SWT.WRAP);
    link.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false, 1, 1));
    link.setText(Messages.ErrorMessageComposite_errorMessage);

    StylesUtils.makeBold(header);
    StylesUtils.updateForegroundColor(header);
    StylesUtils.updateForegroundColor(link);
  }

  private void createEmptySeparator(final int verticalSpan) {
    Label header = new Label(this, SWT.NONE);
    header.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, verticalSpan));
  }

  public void registerListeners(final ComponentInformationController controller) {
    checkWidget();
    // event.text is compared with the two message constants: a match yields CONFIG or SUPPORT, and
    // any other anchor sends an empty string to handleLink.
    link.addListener(SWT.Selection, event -> {
      String data = "";
      if (event.text.equals(Messages.ErrorMessageComposite_configLink)) {
        data = "CONFIG";
      }
      if (event.text.equals(Messages.ErrorMessageComposite_supportLink)) {
        data = "SUPPORT";
      }
      controller.handleLink(data.toString());
    });
  }
}
