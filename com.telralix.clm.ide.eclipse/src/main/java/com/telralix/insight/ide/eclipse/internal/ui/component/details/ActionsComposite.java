/*
 * Builds a one-row action bar with a bold header label and two push buttons, and forwards each
 * button press to a ComponentInformationController. The migrate button starts disabled and is
 * switched through disableMigrateToSelectedButton. Neither button does anything until
 * registerListeners has been called after construction.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.details;

import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.BaseComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Composite which contains buttons.
 */
public class ActionsComposite
    extends BaseComposite
{
  private Label header;

  private Button detailsButton;

  private Button migrateButton;

  /**
   * Three grid columns place the header, the details button and the migrate button side by side,
   * one cell each.
   */
  public ActionsComposite(final Composite parent, final int style) {
    super(parent, style);
    setLayout(new GridLayout(3, false));
    createActionsPanel();
  }

  private void createActionsPanel() {
    //The header will indicate the version selected for migration
    header = new Label(this, SWT.NONE);
    header.setText("Selected Version");
    header.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
    StylesUtils.makeBold(header);

    detailsButton = new Button(this, SWT.PUSH);
    detailsButton.setText(Messages.ActionsComposite_detailsButton);
    detailsButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));

    migrateButton = new Button(this, SWT.PUSH);
    migrateButton.setText(Messages.ActionsComposite_migrateToSelectedButton);
    migrateButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
    // Starts disabled, so migration cannot be triggered until a caller passes false to
    // disableMigrateToSelectedButton.
    migrateButton.setEnabled(false);
  }

  /**
   * The flag is inverted: true disables the button and false enables it.
   */
  public void disableMigrateToSelectedButton(boolean disable) {
    migrateButton.setEnabled(!disable);
  }

  /**
   * checkWidget throws an SWTException off the UI thread or after disposal. Each call adds another
   * pair of listeners, so calling it twice makes one press reach the controller twice.
   */
  public void registerListeners(final ComponentInformationController controller) {
    checkWidget();
    detailsButton.addListener(SWT.Selection, (event) -> {
      controller.openSelectedVersionDetails();
    });
    migrateButton.addListener(SWT.Selection, (event) -> {
      controller.migrateToSelectedVersion();
    });

  }
}
